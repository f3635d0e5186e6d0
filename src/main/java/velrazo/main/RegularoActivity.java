/*
 * Shows a paged list of records from the "getRegularoList" tag, using Traffic for requests and
 * DealData to turn JSON into rows. getList fetches page 1 through an asynchronous callback and
 * binds it with bandThankList. When scrolling reaches the bottom, ListScrollListener starts a
 * background thread that calls loadMoreData. That thread posts the new rows to myHandler, which
 * appends them to the adapter on the UI thread. The page counter and the flags firstLoad,
 * loadMore, isFresh and firstitem are shared by the scroll listener, the loader thread and the
 * handler, and they decide when a load may start. Tapping a row swaps in a detail layout filled
 * from a request by the row's id.
 */
package velrazo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import velrazo.common.NoticeListAdapter;
import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

public class RegularoActivity extends Activity {
	private ListView lv_list = null;
	
	private Thread mThread;
	private Thread reListThread;
	/**
	 * Index of the first visible row, recorded by the scroll listener and restored after rows are
	 * appended.
	 */
	private int firstitem;
	private NoticeListAdapter adapter;
	private ArrayList<HashMap<String, String>> arrayListReturn = null;
	/**
	 * Total record count from the first response; paging stops once arrayListReturn holds at least
	 * this many rows.
	 */
	private int pageCount = 0;
	private int detailPage = 0;
	private Common common = null;
	private boolean firstLoad = true;		//第一次加载 因为会自动触发滚动事件
	private String loadFinshed = "没有更多数据！";
	private boolean isFresh = false;
	private LinearLayout progressBarView = null;		//加载更多
	private boolean loadMore = true;
	/**
	 * Last page requested; starts at 1 because getList always fetches page 1.
	 */
	private int page = 1;
	private int pageSize = 10;
	private Button btn_back;
	/**
	 * Messages from the loading code: what 1 brings a further page (msg.obj) to append, what 2
	 * means the list should be rebound.
	 */
	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// For what 1, msg.obj is the list built by loadMoreData, which is never null and may
			// be empty.
			if (msg.what == 1) {
				for (HashMap<String , String> row : (ArrayList<HashMap<String, String>>) msg.obj) {
					adapter.addItem(row);
				}
				mThread.interrupt();
				loadMore = false;
				isFresh = true;
				adapter.notifyDataSetChanged();
				loadMore = false;
				// Keeps the view at the row seen before the append. Setting isFresh just above
				// stops the scroll callback this causes from overwriting firstitem.
				lv_list.setSelection(firstitem);
				System.out.println(">>>>>selecttion(firstitem):" + firstitem);
			} else if (msg.what == 2) {
				bandThankList();
				reListThread.interrupt();
				System.out.println(">>>>>>suggestListThread is stopping");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		common = new Common(this);
		common.onload("noDialog");
		getList();
		btn_back = (Button)findViewById(R.id.btn_title_left);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(RegularoActivity.this , MainActivity.class);
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void getList() {
		
		// Page "1" and size 10 are fixed here and match the starting values of page and pageSize,
		// so the first loadMoreData call asks for page 2.
		String strJson = "{\"tag\":\"getRegularoList\" , \"data\":{ \"page\":\"1\" , \"pageSize\":\""
				+ String.valueOf(10) + "\"}}";
		Log.e("strJson", strJson);
		final DealData dealData = new DealData();
		
		lv_list = (ListView) findViewById(R.id.noticelist);
		lv_list.setOnItemClickListener(new ItemClickListener());
		lv_list.setOnScrollListener(new ListScrollListener());
		lv_list.setTextFilterEnabled(true);
		try {
			Traffic traffic = new Traffic(RegularoActivity.this , strJson);
			// The callback replaces arrayListReturn as a whole and binds a new adapter, so any
			// rows appended earlier are dropped.
			traffic.loadJson(new Traffic.JsonCallback(){
				@Override
				public void getJson(String returnStr) {
					System.out.println("我的JSON" + returnStr);
					arrayListReturn = dealData.toList(returnStr);
					pageCount = dealData.getCountAll();
					bandThankList();
				}
			});
		} catch (Exception e) {
			System.out.println("ShowListActivity=>>getList()处抛出异常：");
			e.printStackTrace();
		}
	}

	private void bandThankList() {
		Log.e("test", "bandThankList");
		try {
			// Only an empty list falls to the placeholder branch.
			if (!arrayListReturn.isEmpty()) {
				// A non-empty result gets a NoticeListAdapter, which the handler later appends
				// pages to.
				adapter = new NoticeListAdapter(this ,  arrayListReturn);
				lv_list.setAdapter(adapter);
			} else {
				// An empty result shows a single row built from the null_page layout; that row is
				// also added to arrayListReturn itself.
				HashMap<String, String> placeholder = new HashMap<String, String>();
				placeholder.put("title", "亲，没有您想要的数据!!!");
				arrayListReturn.add(placeholder);
				lv_list.setAdapter(new SimpleAdapter(this, arrayListReturn,
						R.layout.null_page, 
						new String[] { "title" },
						new int[] { R.id.txt_null }));
			}
		} catch (Exception e1) {
			System.out.println("感谢列表出现错误：" + e1.toString());
		}

		System.out.println(">>>>>>>>>>>>>。。<<<<<<<<arrayListReturn.size():"
				+ arrayListReturn.size());
	}

	/**
	 * Called only from the loader thread started in ListScrollListener, because
	 * getJsonByPostTagData returns the response directly instead of through a callback.
	 */
	private ArrayList<HashMap<String , String>> loadMoreData() {
		ArrayList<HashMap<String , String>> nextPage = null;
		DealData dealData = new DealData();
		Traffic traffic =  new Traffic(RegularoActivity.this);
		ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
		Map<String, String> params = new HashMap<String, String>();
		// page is advanced before the request, for example from 1 to 2, sending
		// {"pageSize":"10","page":"2"}.
		page++;
		params.put("pageSize", String.valueOf(pageSize));
		params.put("page", String.valueOf(page));
		arrayListParam.add(params);
		String data = dealData.toJson(arrayListParam);
		try {
			String  returnStr =  traffic.getJsonByPostTagData("getRegularoList", data);
			 nextPage = dealData.toList(returnStr);
		} catch (Exception e) {
			System.out.println("SuggestActivity::suggestList()抛出异常：");
			e.printStackTrace();
		}
		// A failed request brings no rows: the page is asked for again at the next load.
		if (nextPage == null || nextPage.isEmpty()) {
			page--;
			nextPage = new ArrayList<HashMap<String , String>>();
		}
		return nextPage;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings({ "resource" })
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The detail replaces the list inside this same activity, and a fresh Common is built
			// for that screen.
			setContentView(R.layout.thank_detail);
			detailPage = 0x001;
			common = new Common(RegularoActivity.this);
			common.onReBack(0);
			final DealData dealData = new DealData();
			Traffic traffic = new Traffic(
					RegularoActivity.this);
			// position indexes arrayListReturn directly; this holds because no header view is added to
			// the list.
			HashMap<String, String> row = arrayListReturn.get(position);
			final TextView name = (TextView) findViewById(R.id.thank_detail_name);
			final TextView time = (TextView) findViewById(R.id.thank_detail_time);
			final TextView content = (TextView) findViewById(R.id.thank_detail_context);
			// The detail uses the same tag as the list, narrowed by a where clause on the tapped
			// row's id.
			String data = "{\"tag\":\"getRegularoList\",\"data\":{\"where\":{\"id\":\""+row.get("id")+"\"}}}";
			try {
				traffic.loadJson(data, new Traffic.JsonCallback() {
					@Override
					public void getJson(String returnStr) {
						ArrayList<HashMap<String, String>> detail = dealData.toList(returnStr);
						if (detail != null && !detail.isEmpty()) {
							// Each returned row overwrites the same three views, so the last row's
							// values are the ones shown.
							for (HashMap<String, String> map : detail) {
								try {
									name.setText(map.get("title"));
									time.setText(map.get("addtime"));
									content.setText(Html.fromHtml(map.get("content")));
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("将ArrayList转化为JSON出错:" + e.toString());
								}
							}
						}
					}
				});
			} catch (Exception e) {
				System.out
						.println("ThankActivity::ItemClickListener抛出异常：");
				e.printStackTrace();
			}
		}
		
	}
	private class ListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			System.out.println("firstvisibleitem:" + firstVisibleItem);
			System.out.println("visibleItemCount:" + visibleItemCount);
			System.out.println("totalItemCount:" + totalItemCount);
			
			// Index one past the last visible row; with firstVisibleItem 3, visibleItemCount 7 and
			// totalItemCount 10 it is 10, which counts as reaching the bottom.
			int lastInScreen = firstVisibleItem + visibleItemCount;

			// firstitem is only recorded while isFresh is false; the handler sets it true after
			// each append, and the next callback (from restoring the position) clears it.
			if (!isFresh) {
				firstitem = firstVisibleItem;
			} else {
				isFresh = false;
			}
			// The first callback comes from the list's own layout rather than the user, so it only
			// clears firstLoad.
			if (firstLoad == false && arrayListReturn != null) {
				if (arrayListReturn.size() >= pageCount) {
					try {
						lv_list.removeFooterView(progressBarView);// 当数据都加载完毕后，去除底部脚局，正在加载
					} catch (Exception e) {
						e.printStackTrace();
					}
					// loadFinshed doubles as a once-only flag, so the end-of-data toast appears a
					// single time.
					if (loadFinshed != null) {
						Toast.makeText(RegularoActivity.this, "没有更多数据!", Toast.LENGTH_SHORT)
								.show();
						loadFinshed = null;
					}
				} else {
					// After each append the handler leaves loadMore false, so the next callback
					// only resets it. This keeps the scroll caused by setSelection from starting
					// another load straight away.
					if (loadMore == false) {
						loadMore = true;
						System.out.println(">>>>>>>loadMore == false is runing");
					} else if (lastInScreen >= totalItemCount) {
						// At most one loader thread runs at a time; further bottom-reached
						// callbacks are ignored until it ends.
						if (mThread == null || !mThread.isAlive()) {
							mThread = new Thread() {
								@Override
								public void run() {
									super.run();
									ArrayList<HashMap<String , String>> nextPage = loadMoreData();
									loadMore = false;
									System.out
											.println("arrayListReturn.size():"
													+ arrayListReturn.size());
									System.out.println("arrayListReturn:"
											+ arrayListReturn);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = nextPage;
									myHandler.sendMessage(msg);
								}
							};
							mThread.start();
						}
					}
				}
			} else {
				firstLoad = false;
			}
		}
		
		/**
		 * Scroll state is not used; all paging decisions are made in onScroll.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
}
