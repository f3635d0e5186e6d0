/*
 * Shows four tabs of server records as paged lists, with a detail view for one record. The current
 * tab index myIndex picks the request tag from getTag and the image-name prefix from tableNames.
 * getList resets paging, fetches page 1 through Traffic and binds it with bandList. Scrolling near
 * the end starts a thread that runs moreList, which appends the next page, and myHandler then
 * restores the scroll position. A row click switches to the detail stub and fetches that record.
 * Swipes, tab buttons, the title button and the back key move between tabs, the list and the
 * detail view.
 */
package velrazo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import velrazo.common.BandBaseAdapter;
import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

public class ShowListActivity extends Activity {

	/**
	 * Index 0 is the list stub and index 1 the detail stub; bandViewStub shows the one whose index
	 * equals detailPage.
	 */
	private ViewStub[] mViewStub = new ViewStub[2];
	private Button btn_title_left = null;

	/**
	 * Button order matches tableNames and getTag: index 0 is the default tag, 1 is getLife, 2 is
	 * getService and 3 is getCulture.
	 */
	private int[] tabBtnIds = new int[] { R.id.btn_mydynamic, R.id.btn_mylive,
			R.id.btn_myguide, R.id.btn_myculture };
	private int mListViewId = R.id.lv_dynamiclist;

	private int[] viewStubIds = new int[] { R.id.mydynamicViewStub,
			R.id.mDetailViewStub };
	/**
	 * Prefixes for each row's img_name; for example, record id 42 on tab 1 gets "live_42".
	 */
	private String[] tableNames = new String[] { "dynamic", "live", "guide",
			"culture" };

	private Button lastBtn;
	private Button currentBtn;
	private AsyncImageLoader asyncImageLoader = null;

	private ListView listView;
	LinearLayout loadingLayout;

	/**
	 * Current tab, 0 to 3, set by getList before any request is built.
	 */
	private int myIndex = 0;
	/**
	 * 0 while the list is shown and 1 while the detail view is shown; swipes act only at 0.
	 */
	private int detailPage = 0;
	private Common common = new Common(this);
	/**
	 * Last page requested, counted from 1; moreList raises it before its request and lowers it
	 * again if no rows arrive.
	 */
	private int mPage = 1;
	private int mPageSize = 7;
	/**
	 * Total record count reported by the server; onScroll compares it with the last visible
	 * position to stop paging.
	 */
	private int mPageCount = 0;
	private ArrayList<HashMap<String, String>> mArrayList = null;
	private BandBaseAdapter mAdapter;
	private Thread mThread;
	/**
	 * Set false after each load, so the next onScroll only re-arms it instead of starting another
	 * load.
	 */
	private boolean loadMore = true;
	private LinearLayout progressBarView = null;
	/**
	 * True until the first onScroll, which adds the loading footer.
	 */
	private boolean firstLoad = true;
	/**
	 * Cleared after the end-of-data toast, so the toast appears once; getList never resets it.
	 */
	private String loadFinshed = "没有更多数据！";

	/**
	 * Set by myHandler after a load so that the next onScroll keeps firstitem, the position to
	 * restore, instead of overwriting it.
	 */
	private boolean isFresh = false;
	private int firstitem;
	private Thread listThread;

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showlist_tab);
		mViewStub[0] = (ViewStub) findViewById(viewStubIds[0]);
		mViewStub[1] = (ViewStub) findViewById(viewStubIds[1]);

		common = new Common(this);
		common.onload("noDialog");
		// Maps the "btn" extra to a tab: "l" gives 1, "g" gives 2, "c" gives 3, and any other
		// value gives 0.
		String strBtn = common.getIntent("btn");
		myIndex = 0;
		if (strBtn.equals("l")) {
			myIndex = 1;
		} else if (strBtn.equals("g")) {
			myIndex = 2;
		} else if (strBtn.equals("c")) {
			myIndex = 3;
		}
		getList(myIndex);
		gestureDetector = new GestureDetector(this, gestureListener);
	}

	/**
	 * Runs its body only once, because progressBarView stays set afterwards. The adapter is set
	 * again after addFooterView because older Android versions show a footer only if it was added
	 * before setAdapter.
	 */
	private void addProgressBar() {
		if (progressBarView == null) {
			progressBarView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.progress_bar, null);
			listView = (ListView) findViewById(mListViewId);
			try {
				listView.addFooterView(progressBarView);
				listView.setAdapter(mAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}

			listView.setOnScrollListener(new ListScroolListener());
			listView.setTextFilterEnabled(true);
			System.out.println(">>>>>>>.add progressbar is runing****."
					+ "<<<<<<<<<<<");
		}
		System.out.println(">>>>>>>.add progressbar is not runing****."
				+ "<<<<<<<<<<<");
	}

	/**
	 * The current tab gets suggest_tb and the others get suggest_tb_hover. currentBtn is recorded
	 * so that TabBtnClickListener can tell a repeat click from a switch. Stub visibility is then
	 * applied again for detailPage.
	 */
	private void tabBtnBand() {
		try {
			TabBtnClickListener tabBtnListener = new TabBtnClickListener();
			for (int i = 0; i < tabBtnIds.length; i++) {
				Button btn = (Button) findViewById(tabBtnIds[i]);
				btn.setOnClickListener(tabBtnListener);
				Drawable drawable;
				if (i == myIndex) {
					drawable = getResources().getDrawable(R.drawable.suggest_tb);
					currentBtn = btn;
				} else {
					drawable = getResources().getDrawable(
							R.drawable.suggest_tb_hover);
				}
				btn.setBackgroundDrawable(drawable);
			}
			bandViewStub(detailPage);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// The detector sees every touch before the child views, and the return value of super
		// keeps normal dispatch.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	// Horizontal swipes switch between tabs while the list (not the detail view) is shown
	private GestureDetector.OnGestureListener gestureListener =  new GestureDetector.SimpleOnGestureListener(){
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Example: a finger moving from x=300 to x=100 gives x=-200, so leftMove opens the
			// next tab. Moves with |x| of 10 or less, and mostly vertical moves, do nothing.
			float x = e2.getX()-e1.getX();
			float y = e2.getY()-e1.getY();
			boolean result = true;
			if(Math.abs(y) > Math.abs(x)){
			}else{
				if(detailPage == 0){
					if(x>10){
						rightMove();				
					}else if(x<-10){
						leftMove();
					}
				}else{
					result = false;
				}
			}
			return result;
		}	
	};
	
	/**
	 * Tab 0 has no previous tab and tab 3 has no next tab, so a swipe past either end does
	 * nothing.
	 */
	private void rightMove(){
		if(myIndex != 0){
			getList(myIndex-1);
		}
	}
	private void leftMove(){	
		if(myIndex != 3){
			getList(myIndex+1);
		}
	}

	private String getTag() {
		String tag = "getAssistnews";
		if (myIndex == 1) {
			tag = "getLife";
		} else if (myIndex == 2) {
			tag = "getService";
		} else if (myIndex == 3) {
			tag = "getCulture";
		}
		return tag;
	}

	/**
	 * myIndex must be set before tabBtnBand and getTag, because both read it. Example request for
	 * tab 2: {"tag":"getService" , "data":{ "page":"1" , "pageSize":"7"}}.
	 */
	private void getList(int idx) {
		mPage = 1;
		mPageCount = 0;
		myIndex = idx;
		tabBtnBand();
		String tag = getTag();
		String strJson = "{\"tag\":\"" + tag
				+ "\" , \"data\":{ \"page\":\"" + mPage + "\" , \"pageSize\":\""
				+ mPageSize + "\"}}";
		final DealData dealData = new DealData();
		asyncImageLoader = new AsyncImageLoader();
		listView = (ListView) findViewById(mListViewId);
		try {
			Traffic traffic = new Traffic(this, strJson);
			traffic.loadJson(new Traffic.JsonCallback() {

				@Override
				public void getJson(String returnStr) {
					// The callback replaces mArrayList and takes the total from the same response
					// before binding.
					mArrayList = dealData.toList(returnStr);
					mPageCount = dealData.getCountAll();
					String name = tableNames[myIndex];
					for (HashMap<String, String> row : mArrayList) {
						row.put("img_name",
								new StringBuilder(name).append("_")
										.append(row.get("id")).toString());
					}
					bandList(mArrayList);
				}
			});
		} catch (Exception e) {
			System.out.println("ShowListActivity=>>getList()处抛出异常：");
			e.printStackTrace();
		}
	}

	/**
	 * An empty result gets a single placeholder row shown with the null_page layout, and mAdapter
	 * is left unchanged. The SimpleAdapter reads mArrayList, which is the same list object when
	 * getList calls this method.
	 */
	private void bandList(ArrayList<HashMap<String, String>> list) {
		try {
			listView = (ListView) findViewById(mListViewId);
			if (listView == null) {
				System.out.println("bandList>>listView为空");
				return;
			}
			listView.setOnItemClickListener(new mItemClickListener());
			listView.setOnScrollListener(new ListScroolListener());
			try {
				if (list.isEmpty()) {
					System.out.println("列表为空");
					HashMap<String, String> placeholder = new HashMap<String, String>();
					placeholder.put("title", "亲，没有您想要的数据!!!");
					list.add(placeholder);
					listView.setAdapter(new SimpleAdapter(this, mArrayList, R.layout.null_page,
							new String[] { "title" },
							new int[] { R.id.txt_null }));
				} else {
					mAdapter = new BandBaseAdapter(this, list);
					listView.setAdapter(mAdapter);
					System.out.println("列表总数：" + list.size());
				}
			} catch (Exception e) {
				System.out.println("列表出现错误：" + e.toString());
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the next page and appends each record through the adapter, which holds mArrayList.
	 */
	public void moreList() {
		ListView listView = (ListView) findViewById(mListViewId);
		if (listView == null) {
			System.out.println("moreList().listView为空");
			return;
		}
		listView.setOnItemClickListener(new mItemClickListener());
		final DealData dealData = new DealData();
		// The tab and list are captured here, so the UI-thread callback can tell whether a tab
		// switch replaced them meanwhile.
		mPage++;
		final int askedIndex = myIndex;
		final ArrayList<HashMap<String, String>> askedList = mArrayList;
		try {
			String tag = getTag();
			String strJson = "{\"tag\":\"" + tag
					+ "\" , \"data\":{ \"page\":\"" + mPage
					+ "\" , \"pageSize\":\"" + mPageSize + "\"}}";
			Traffic traffic = new Traffic(this, strJson);
			// moreList runs on mThread: it waits for the page, and the rows are added on the UI thread.
			final String returnStr = traffic.getJsonByPost(strJson);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A page of a list left for another tab meanwhile is dropped.
					if (askedIndex != myIndex || askedList != mArrayList) {
						return;
					}
					ArrayList<HashMap<String, String>> moreArrayList = dealData
							.toList(returnStr);
					// A failed request brings no rows: keep the page and the total, so the next
					// scroll asks for this page again.
					if (moreArrayList.isEmpty()) {
						mPage--;
						return;
					}
					// The total is refreshed from each page, so onScroll's stop point follows the
					// server's count.
					mPageCount = dealData.getCountAll();
					String name = tableNames[myIndex];
					for (HashMap<String, String> row : moreArrayList) {
						row.put("img_name",
								new StringBuilder(name).append("_")
										.append(row.get("id")).toString());
						mAdapter.addItem(row);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			System.out.println("ShowListActivity=>>moreList()处抛出异常：");
			e.printStackTrace();
		}
	}

	class mItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The loading footer row has no record.
			if (position >= mArrayList.size()) {
				return;
			}
			// The detail view and back button are set up before the request, and the fields are
			// cleared so the previous record is not shown while this one loads.
			detailPage = 1;
			bandViewStub(detailPage);
			beBack();
			final TextView sltitle = (TextView) findViewById(R.id.txt_sltitle);
			final TextView addtime = (TextView) findViewById(R.id.txt_addtime);
			final TextView slcontent = (TextView) findViewById(R.id.txt_slcontent);
			final ImageView img_display = (ImageView) findViewById(R.id.img_display);
			try {
				final DealData dealData = new DealData();
				sltitle.setText("");
				addtime.setText("");
				slcontent.setText("");
				img_display.setImageDrawable(null);
				String tag = getTag();
				// Requests a single record with where.id set to the clicked row's id.
				String strJson = "{\"tag\":\""
						+ tag
						+ "\",\"data\":{\"where\":{\"id\":\""
						+ mArrayList.get(position).get("id") + "\"}}}";
				Traffic traffic = new Traffic(ShowListActivity.this, strJson);
				traffic.loadJson(new Traffic.JsonCallback() {
					
					@Override
					public void getJson(String returnStr) {
						ArrayList<HashMap<String, String>> detailList = dealData.toList(returnStr);
						// The prefix reads myIndex when the response arrives, not when the row was
						// clicked.
						String name = tableNames[myIndex];
						// Only the first returned record is shown in the detail view
						Iterator<HashMap<String, String>> iterator = detailList.iterator();
						if (iterator.hasNext()) {
							HashMap<String, String> detail = iterator.next();
							sltitle.setText(detail.get("title"));
							addtime.setText(detail.get("addtime"));
							slcontent.setText(Html.fromHtml(detail.get("content")));
							detail.put("img_name",new StringBuilder(name).append("_").append(detail.get("id")).toString());
							// An image is requested only for a non-null, non-empty imgurl, and
							// only a non-null drawable replaces the cleared image.
							if (detail.get("imgurl") != null) {
								if (!detail.get("imgurl").equals("")) {
										asyncImageLoader.loadDrawable(detail.get("imgurl"),detail.get("img_name"),
												new AsyncImageLoader.ImageCallback() {
													@Override
													public void imageLoaded(Drawable imageDrawable) {
														if (imageDrawable != null) {
															img_display.setImageDrawable(imageDrawable);
														}	
													}
												});
								}
							}
						}
					}
				});
			} catch (Exception e) {
				System.out.println("ShowListActivity=>>getList()处抛出异常：");
				e.printStackTrace();
			}
		}
	}

	private class ListScroolListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {
			System.out.println("firstvisibleitem:" + firstVisibleItem);
			System.out.println("visibleItemCount:" + visibleItemCount);
			System.out.println("totalItemCount:" + totalItemCount);
			System.out.println(">>>>>>>>>mArrayList.size():"
					+ mArrayList.size() + ";>>>>mPageCount:" + mPageCount);
			// Example: firstVisibleItem 3 and visibleItemCount 5 give 8. With mPageCount 20 and
			// totalItemCount 8, which includes the footer, a load starts. Once lastInScreen
			// reaches 20, the footer is removed instead.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if (!isFresh) {
				firstitem = firstVisibleItem;
			} else {
				isFresh = false;
			}
			if (firstLoad) {
				addProgressBar();
				firstLoad = false;
			} else if (lastInScreen >= mPageCount) {
				try {
					listView.removeFooterView(progressBarView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The toast is skipped when the total is 0.
				if (loadFinshed != null && mPageCount > 0) {
					Toast.makeText(ShowListActivity.this, "没有更多数据!",
							Toast.LENGTH_SHORT).show();
					loadFinshed = null;
				}
			} else {
				if (!loadMore) {
					loadMore = true;
					System.out.println(">>>>>>>loadMore == false is runing");
				} else {
					if (lastInScreen >= totalItemCount) {
						// At most one loading thread runs at a time; scroll events while it is
						// alive are ignored.
						if (mThread == null || !mThread.isAlive()) {
							mThread = new Thread() {
								public void run() {
									super.run();
									moreList();
									// moreList returns once it has posted its rows to the UI
									// thread, so this flag and message 1 follow the request and
									// not the point where the rows are added.
									loadMore = false;
									System.out.println("arrayListReturn.size():"+ mArrayList.size());
									firstitem = firstVisibleItem;
									Message msg = new Message();
									msg.what = 1;
									myHandler.sendMessage(msg);
								}
							};
							mThread.start();
						}
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		// Runs on the UI thread. Message 1 refreshes the adapter and, after 500 ms, selects
		// firstitem so the list returns to where the load began. Message 2 binds mArrayList again.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mThread.interrupt();
				loadMore = false;
				isFresh = true;
				mAdapter.notifyDataSetChanged();
				loadMore = false;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.setSelection(firstitem);
						System.out.println(">>>>>selecttion(firstitem):"
								+ firstitem);
					}
				}, 500);
			} else if (msg.what == 2) {
				bandList(mArrayList);
				listThread.interrupt();
				System.out.println(">>>>>>suggestListThread is stopping");
			}
		}
	};

	class TabBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicking the tab that is already current does nothing; otherwise the clicked
			// button's index in tabBtnIds becomes the new tab.
			lastBtn = currentBtn;
			currentBtn = (Button) v;
			if (currentBtn.getId() != lastBtn.getId()) {
				int i;
				for (i = 0; i <= tabBtnIds.length; i++) {
					if (currentBtn.getId() == tabBtnIds[i]) {
						break;
					}
				}
				getList(i);
			}
		}
	}

	/**
	 * If the layout has no btn_title_left, nothing is bound and only the back key leaves the
	 * detail view.
	 */
	private void beBack() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		if (btn_title_left != null) {
			btn_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
	}

	/**
	 * From the detail view this returns to the list; from the list it closes the activity.
	 */
	private void goBack() {
		if (detailPage == 1) {
			detailPage = 0;
			bandViewStub(detailPage);
		} else {
			finish();
		}
	}

	/**
	 * Shows only the stub at shownIndex and hides the other; null stubs are skipped.
	 */
	private void bandViewStub(int shownIndex) {
		for (int i = 0; i < viewStubIds.length; i++) {
			ViewStub viewStub = mViewStub[i];
			if (i != shownIndex) {
				if (viewStub != null) {
					viewStub.setVisibility(View.GONE);
				}
			} else {
				if (viewStub != null) {
					viewStub.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both menu callbacks are handled entirely by Common.
		return common.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return common.onCreateOptionsMenu(menu);
	}
}
