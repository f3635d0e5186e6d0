/*
 * Runs the thank-you screen. It has a form that posts a new thank-you note and a paged list of
 * notes, held in two ViewStubs that the tab buttons or a horizontal fling switch between. A valid
 * submission is posted under the "addThank" tag, and the screen then jumps to the list through
 * leftMove. Showing the list resets page to 1, fetches the first page through getList (whose
 * callback binds it in bandThankList), and attaches a progress footer and scroll listener once.
 * Scrolling to the bottom starts a thread that fetches the next page with loadMoreData and hands
 * the rows to myHandler, and the flags loadMore, isFresh and firstLoad order these steps. Tapping
 * a row swaps in a detail layout that is filled by a fetch by id.
 */
package velrazo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import velrazo.common.ThankListAdapter;
import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

/**
 * 
 * @Description:  感谢页面
 */
public class ThankActivity extends Activity{

	/**
	 * Created again later in onCreate and in the item click handler; the key and menu callbacks
	 * delegate to whichever instance was assigned last.
	 */
	private Common common      = null;
	/**
	 * Stays null until getList's callback fills it; the adapter, the scroll listener's end-of-data
	 * check and the item click handler all read this same list.
	 */
	private ArrayList<HashMap<String, String>> arrayListReturn = null;
	
	/**
	 * Index 0 is the add form and index 1 is the list, the same order as tabBtnIds and tabBtn.
	 */
	private ViewStub[] viewStub = new ViewStub[2];
	/**
	 * The highlighted tab button and the one to un-highlight; every tab change swaps their
	 * backgrounds.
	 */
	private Button currentBtn;
	private Button lastBtn;
	public  Button btn_home = null;
	public  Button btn_lost = null;
	public  Button btn_repairs = null;
	public  Button btn_suggest = null;

	
	private EditText edt_username = null;
	private EditText edt_email = null;
	private EditText edt_description = null;
	private Button btn_thank = null;
	
	/**
	 * Last page fetched: loadMoreData increments it before each request, and each switch of tab or
	 * swipe resets it to 1.
	 */
	private int page = 1; // 当前页数
	private int pageSize = 10; // 每页显示的条数
	/**
	 * Total row count taken from DealData.getCountAll with the first page; once arrayListReturn
	 * holds this many rows, paging stops.
	 */
	private int pageCount = 0;
	
	private Button btn_more;

	private int[] tabBtnIds = new int[] { R.id.btn_thankadd,R.id.btn_thanklist};
	private Button[] tabBtn = new Button[2];

	ArrayList<HashMap<String, String>> list = null;
	private ListView lv_list = null;
	/**
	 * Alternates around each load: the load thread and myHandler set it false, the next onScroll
	 * sets it true, and only while it is true can a bottom scroll start another load, so one extra
	 * scroll event must pass between loads.
	 */
	private boolean loadMore = true;
	private Thread mThread;
	/**
	 * Position that myHandler restores with setSelection after appending rows, so the list does
	 * not jump.
	 */
	private int firstitem;
	private GestureDetector gestureDetector;
	private Thread thankListThread;
	/**
	 * Set to 1 once the detail layout is shown; onFling then ignores every fling.
	 */
	private int detailPage = 0;
	
	private LinearLayout progressBarView = null;
	/**
	 * The first onScroll callback only clears this flag, so paging cannot start before it.
	 */
	private boolean firstLoad = true;
	private ThankListAdapter adapter;
	/**
	 * Used as a one-shot flag: it is set to null after the "no more data" toast, so the toast
	 * shows once.
	 */
	private String loadFinshed = "没有更多数据！";
	private boolean isFresh = false;
	
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 means a load-more finished: its rows (msg.obj) are added, the list is
			// refreshed and scrolled back to the saved firstitem.
			if (msg.what == 1)// 如果是1，则说明加载更多完成
			{
				if (msg.obj != null) {
					for (HashMap<String, String> map : (ArrayList<HashMap<String, String>>) msg.obj) {
						// The adapter holds arrayListReturn itself, so this also grows the list that
						// item clicks index by position.
						adapter.addItem(map);
					}
				}
				// The load thread sends this message as its last step, so the interrupt does not
				// cut a request short.
				mThread.interrupt();
				loadMore = false;
				isFresh = true;
				adapter.notifyDataSetChanged();
				loadMore = false;
				lv_list.setSelection(firstitem);
				System.out.println(">>>>>selecttion(firstitem):" + firstitem);
			} else if (msg.what == 2) {
				
				bandThankList();
				thankListThread.interrupt();
				System.out.println(">>>>>>suggestListThread is stopping");

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thank_tab); // 要显示的界面
		
		common = new Common(ThankActivity.this);
		common.onload("noDialog");
		viewStub[0] = (ViewStub) findViewById(R.id.thankaddViewStub);
		viewStub[1] = (ViewStub) findViewById(R.id.thanklistViewStub);
		currentBtn = (Button) findViewById(R.id.btn_thanklist);
		// Making a ViewStub visible inflates it, so the form's views exist from here on while the
		// list stub stays uninflated until first shown.
		viewStub[0].setVisibility(View.VISIBLE);
		currentBtn = (Button) findViewById(R.id.btn_thankadd);
		currentBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.suggest_tb_hover));

		TabBtnClickListener tabBtnListener = new TabBtnClickListener();
		for (int i = 0; i < tabBtnIds.length; i++) {
			tabBtn[i] = (Button) findViewById(tabBtnIds[i]);
			tabBtn[i].setOnClickListener(tabBtnListener);
		}

		// These lookups only find the form fields because viewStub[0] was inflated above.
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_description = (EditText) findViewById(R.id.edt_description);
		common = new Common(ThankActivity.this);
		common.onReBack(-1);
		btn_home = (Button) findViewById(R.id.btn_home);
		// Each bottom navigation button starts another activity and leaves this one in the back
		// stack.
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ThankActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		btn_lost = (Button) findViewById(R.id.btn_lost);
		btn_lost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ThankActivity.this, FindLostActivity.class);
				startActivity(intent);
			}
		});
		btn_repairs = (Button) findViewById(R.id.btn_repairs);
		btn_repairs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ThankActivity.this, MaintainActivity.class);
				startActivity(intent);
			}
		});

		btn_suggest = (Button) findViewById(R.id.btn_suggest);
		btn_suggest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ThankActivity.this, SuggestActivity.class);
				startActivity(intent);
			}
		});
		

		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ThankActivity.this, SystemActivity.class);
				startActivity(intent);
			}
		});

		btn_thank = (Button) findViewById(R.id.btn_thank);
		btn_thank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The three fields become one map in a one-element list, which DealData.toJson
				// turns into the request data.
				DealData dealData = new DealData();
				ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();

				map.put("username", edt_username.getText().toString());
				map.put("email", edt_email.getText().toString());
				map.put("description", edt_description.getText().toString());

				// Only name and description are required, and the check is on untrimmed length, so
				// a single space passes; email may be empty.
				if (edt_username.getText().toString().length() <= 0) {
					Toast.makeText(ThankActivity.this,
							getResources().getString(R.string.blank_name),
							Toast.LENGTH_SHORT).show();
				}  else if (edt_description.getText().toString().length() <= 0) {
					Toast.makeText(ThankActivity.this,
							getResources().getString(R.string.blank_thank_content),
							Toast.LENGTH_SHORT).show();
				} else {

					arrayList.add(map);
					String data = dealData.toJson(arrayList);

					// getJsonByPostTagData returns the reply directly, so this post runs on the UI
					// thread inside the click handler.
					Traffic traffic = new Traffic(ThankActivity.this);
					try {
						// Success is shown only if the reply's result is 0; a failed post says so
						// and keeps the form.
						if (!"成功".equals(dealData.getResult(traffic.getJsonByPostTagData("addThank", data)))) {
							Toast.makeText(ThankActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(ThankActivity.this,
								getResources().getString(R.string.add_thank_success),
								Toast.LENGTH_SHORT).show();
						jumpToList();
						

					} catch (Exception e) {
						// An exception is only logged; the user gets no toast and the form stays
						// as typed.
						System.out.println("ThankActivity页面=>>添加感谢信息时出现异常：");
						e.printStackTrace();
					}

				}
			}
		});

		// The detector is fed from dispatchTouchEvent and onTouchEvent.
		gestureDetector = new GestureDetector(this, gestureListener);

	}

	/**
	 * 
	 * 描述:加载进度条
	 * 
	 */
	private void addProgressBar() {
		// The footer, adapter, scroll listener and text filter are attached only on the first
		// call, since progressBarView stays set afterwards.
		if (progressBarView == null) {
			progressBarView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.progress_bar, null);
			try {
				lv_list = (ListView) findViewById(R.id.lv_thanklist);
				// The footer goes in before setAdapter, which ListView requires on platform
				// versions before KitKat.
				lv_list.addFooterView(progressBarView);
				lv_list.setAdapter(adapter);
				lv_list.setOnScrollListener(new ListScrollListener());
				lv_list.setTextFilterEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Every touch reaches the detector before normal dispatch, so a fling is seen even when it
		// starts on the list or a text field that consumes the touch.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			// A fling that is mostly vertical does nothing. For example, dx -200 with dy 50 calls
			// leftMove, dx 40 with dy 80 is ignored, and any horizontal move of 10 pixels or less
			// is ignored too.
			if ((Math.abs(y) > Math.abs(x)) || detailPage==1) {

			} else {
				if (x > 10) { // 向右
					rightMove();
				} else if (x < -10) { // 向左
					leftMove();
				}
			}
			return true;
		}
	};

	public boolean onTouchEvent(MotionEvent event) {

		return gestureDetector.onTouchEvent(event);
	}
	/**
	 * A right swipe shows the form again and resets page, but leaves arrayListReturn and the list
	 * adapter as they are.
	 */
	private void rightMove() {
		
		viewStub[1].setVisibility(View.GONE);
		viewStub[0].setVisibility(View.VISIBLE);

		page = 1;
		currentBtn = (Button) findViewById(R.id.btn_thankadd);
		lastBtn = (Button) findViewById(R.id.btn_thanklist);
		currentBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.suggest_tb_hover));
		lastBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.suggest_tb));
	
		
	}
	/**
	 * A left swipe, a list tab click and jumpToList all end here. It shows the list, asks for page
	 * 1, highlights the list tab and wires the list.
	 */
	private void leftMove() {
		
		viewStub[0].setVisibility(View.GONE);
		viewStub[1].setVisibility(View.VISIBLE);
		page = 1;
		// getList replaces arrayListReturn in its callback, while the adapter built below wraps
		// whatever list the field holds at this moment.
		getList();
		lastBtn = (Button) findViewById(R.id.btn_thankadd);
		currentBtn = (Button) findViewById(R.id.btn_thanklist);
		currentBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.suggest_tb_hover));
		lastBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.suggest_tb));
		adapter = new ThankListAdapter(ThankActivity.this, arrayListReturn);
		try {
			lv_list=(ListView)findViewById(R.id.lv_thanklist);
			// Set on every call, so each call replaces the previous listener.
			lv_list.setOnItemClickListener(new ItemClickListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		addProgressBar();
	}

	/**
	 * A click on the tab that is already highlighted only resets page and changes nothing else.
	 */
	class TabBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int currentIndex = -1;
			page = 1;
			lastBtn = currentBtn;
			currentBtn = (Button) v; // 获得用户当前点的button
			if (currentBtn.getId() != lastBtn.getId()) {

				currentBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.suggest_tb_hover));
				lastBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.suggest_tb));

				switch (currentBtn.getId()) {
				case R.id.btn_thankadd:
					currentIndex = 0;
					break;
				case R.id.btn_thanklist:
					currentIndex = 1;
					break;
				default:
					break;
				}

		

				// Both stubs are hidden first, and the loop below shows only the chosen one.
				for (int i = 0; i < viewStub.length; i++) {
					viewStub[i].setVisibility(View.GONE); // 隐藏view
				}
				for (int i = 0; i < viewStub.length && currentIndex != -1; i++) {
					
					if (currentIndex != i) {
						viewStub[i].setVisibility(View.GONE);
						System.out.println("不等于" + i);
					} else {

						viewStub[i].setVisibility(View.VISIBLE);
						// The list tab also runs leftMove, which sets both stubs and the button
						// backgrounds again and requests the first page.
						if (i == 1) {
							leftMove();
						}
						

						System.out.println("等于" + i);
					}
				}

			}
		}
	}
	/**
	 * 上拉加载更多
	 */
	private ArrayList<HashMap<String, String>> loadMoreData() {

		ArrayList<HashMap<String, String>> nextPage = null;
		DealData dealData = new DealData();
		Traffic traffic = new Traffic(ThankActivity.this);
		ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
		Map<String, String> params = new HashMap<String, String>();
		String data;
		// The page counter moves before the request. For example, after the first page page is 1,
		// so this asks for page 2 with pageSize 10.
		page++;

		params.put("pageSize", String.valueOf(pageSize));
		params.put("page", String.valueOf(page));

		arrayListParam.add(params);
		data = dealData.toJson(arrayListParam);
		String returnStr;
		try {
			// Called from mThread, so this blocking request runs off the UI thread.
			returnStr = traffic.getJsonByPostTagData("getThankList", data);
			nextPage = dealData.toList(returnStr);
		} catch (Exception e) {
			System.out.println("SuggestActivity::suggestList()抛出异常：");
			e.printStackTrace();
		}
		// A failed request (no rows back) takes the page back, so the next scroll asks it again.
		if (nextPage == null || nextPage.isEmpty()) {
			page--;
		}
		// Runs on the load thread: myHandler adds the rows on the UI thread. nextPage stays null
		// when the request or parsing throws, and then nothing is added.
		return nextPage;
	}

	/**
	 * 
	 * @Title: getList
	 * @Description: 感谢列表数据请求方法
	 * @return void
	 */
	private void getList() {
		// The first-page request is written out by hand with page fixed at "1", not read from the
		// page field.
		String strJson = "{\"tag\":\"getThankList\" , \"data\":{ \"page\":\"1\" , \"pageSize\":\""
				+ String.valueOf(pageSize) + "\"}}";
		DealData dealData = new DealData();
		lv_list = (ListView) findViewById(R.id.lv_thanklist);
		try {
			Traffic traffic = new Traffic(ThankActivity.this, strJson);
			traffic.loadJson(new Traffic.JsonCallback() {

				@Override
				public void getJson(String returnStr) {
					arrayListReturn = dealData.toList(returnStr);
					// onScroll compares this total against arrayListReturn.size() to decide when
					// to stop paging.
					pageCount = dealData.getCountAll();
					bandThankList();
				}
			});
		} catch (Exception e) {
			System.out.println("ShowListActivity=>>getList()处抛出异常：");
			e.printStackTrace();
		}

	}

	/**
	 * Public entry point that fetches and binds the first page.
	 */
	public void thankList() {
		getList();
	}
	

	

	/**
	 * 
	 * @Title: bandThankList
	 * @Description: 感谢列表绑定方法
	 * @return void
	 */
	private void bandThankList() {
		
		try {
			// A list with rows is bound to the ThankListAdapter; an empty one goes to the
			// placeholder branch.
			if ( !arrayListReturn.isEmpty() ) {
				adapter = new ThankListAdapter(ThankActivity.this,
						arrayListReturn);
				lv_list.setAdapter(adapter);
				
			} else {
				// The placeholder goes into arrayListReturn itself, so its size becomes 1; when
				// pageCount is 0, onScroll then treats the list as complete and removes the
				// footer.
				HashMap<String, String> placeholder = new HashMap<String, String>();
				placeholder.put("title", "亲，没有您想要的数据!!!");
				arrayListReturn.add(placeholder);
				// SimpleAdapter maps the "title" key onto the txt_null view of the null_page
				// layout.
				lv_list.setAdapter(new SimpleAdapter(ThankActivity.this, arrayListReturn,
						R.layout.null_page, new String[] { "title" },
						new int[] { R.id.txt_null }));
			}
		} catch (Exception e) {
			System.out.println("感谢列表出现错误：" + e.toString());
		}
		System.out.println(">>>>>>>>>>>>>。。<<<<<<<<arrayListReturn.size():"+arrayListReturn.size());

	}
	
	/**
	 * 
	 * @Description 跳转到感谢列表函数
	 */
	private void jumpToList() {
		// Used after a successful post to switch to the list tab and refetch the first page.
		viewStub[0].setVisibility(View.GONE);
		viewStub[1].setVisibility(View.VISIBLE);
		leftMove();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses, the options menu and menu items are all handed to the current common
		// instance.
		return common.onKeyDown(keyCode, event, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return common.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return common.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 列表单选响应
	 * @ClassName ItemClickListener 
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// A tap on the progress footer (past the rows, or before the first page came) is
			// ignored.
			if (arrayListReturn == null || position >= arrayListReturn.size()) {
				return;
			}
			// Replaces the whole content view with the detail layout; detailPage = 1 then turns
			// off tab switching by swipe.
			setContentView(R.layout.thank_detail);
			detailPage = 1;
			common = new Common(ThankActivity.this);
			common.onReBack(0);
			DealData dealData = new DealData();
			Traffic traffic = new Traffic(ThankActivity.this);
			// The clicked row position is used directly as an index into arrayListReturn.
			HashMap<String, String> thank = arrayListReturn.get(position);
			TextView name = (TextView) findViewById(R.id.thank_detail_name);
			TextView time = (TextView) findViewById(R.id.thank_detail_time);
			TextView content = (TextView) findViewById(R.id.thank_detail_context);		
			// The detail request asks the same "getThankList" tag for the row whose id matches the
			// clicked row.
			String data = "{\"tag\":\"getThankList\"," +
					"\"data\":{\"where\":{\"id\":\""+thank.get("id")+"\"}}}";
			traffic.loadJson(data, new Traffic.JsonCallback() {
				public void getJson(String returnStr) {
					ArrayList<HashMap<String, String>> thankDetail = null;
					try {
						thankDetail = dealData.toList(returnStr);
					} catch (Exception e) {
						System.out.println("ThankActivity::ItemClickListener抛出异常：");
						e.printStackTrace();
					}
					// The detail is fetched by id off the UI thread and fills the views here; if
					// several rows come back, the last one fills the views.
					if(thankDetail != null && !thankDetail.isEmpty())
						for (HashMap<String, String> map : thankDetail) {
							try {
								name.setText(map.get("name"));
								time.setText(map.get("addtime"));
								content.setText(map.get("description"));
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("将ArrayList转化为JSON出错:" + e.toString());
							}

						}
				}
			});
			
		}

		
	}
	
	
	/**
	 * 滚动监听
	 * 
	 * @ClassName ListScrollListener
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			System.out.println("firstvisibleitem:" + firstVisibleItem);
			System.out.println("visibleItemCount:" + visibleItemCount);
			System.out.println("totalItemCount:" + totalItemCount);
			// lastInScreen counts the footer, as totalItemCount does. With 10 rows plus the footer
			// there are 11 items, so first visible 4 and 7 visible give 11, which counts as the
			// bottom.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			// firstitem follows the first visible row until a load completes, then stays fixed for
			// the one scroll that the handler's setSelection restores, and follows again after it.
			if (!isFresh) {
				firstitem = firstVisibleItem;
			} else {
				isFresh = false;
			}
			if (!firstLoad && arrayListReturn != null) {
				// For example, with pageCount 25 and three pages of 10 loaded, the 30 rows are
				// past the total, so the footer is removed and the toast shows once.
				if (arrayListReturn.size() >= pageCount) {

					try {
						lv_list.removeFooterView(progressBarView);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (loadFinshed != null) {
						Toast.makeText(ThankActivity.this, "没有更多数据!",
								Toast.LENGTH_SHORT).show();
						loadFinshed = null;
					}
				} else if (!loadMore) {
					loadMore = true;
					System.out.println(">>>>>>>loadMore == false is runing");
				} else {
					if (lastInScreen >= totalItemCount
							&& (mThread == null || !mThread.isAlive())) {

						mThread =  new Thread() {
							public void run() {
								super.run();
								ArrayList<HashMap<String, String>> nextPage = loadMoreData();
								// Cleared here on the worker thread as well as in myHandler, so
								// the next scroll event re-arms loading whichever runs first.
								loadMore = false;
								System.out.println("arrayListReturn.size():"
										+ arrayListReturn.size());
								System.out.println("arrayListReturn:"
										+ arrayListReturn);
								Message msg = new Message();
								msg.what = 1; // 加载完成，刷新列表
								msg.obj = nextPage;
								myHandler.sendMessage(msg);
								

							};
						};

						mThread.start();
					}
				}
			} else {
				firstLoad = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
	}

}
