/*
 * Shows a paged list of notices, loads further pages as the user scrolls to the end, and opens a
 * detail view for a tapped notice. getList sets the listeners and requests page 1 with 10 rows.
 * Its callback stores the rows in arrayListReturn and the total in pageCount, then bandThankList
 * binds them. When the last row is on screen, ListScrollListener starts a worker thread that calls
 * loadMoreData and posts the rows to myHandler, which adds them on the main thread. The scroll
 * callbacks and the handler share isFresh, firstitem, loadMore and firstLoad to gate loads and
 * keep the scroll position.
 */
package velrazo.main;

import android.app.Activity;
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

/**
 * 系统通知
 * 
 */
public class NoticeActivity extends Activity {
	/**
	 * Built on arrayListReturn itself, so a row's list position also indexes the field in
	 * ItemClickListener.
	 */
	private NoticeListAdapter adapter;
	private ListView lv_list = null;
	private ArrayList<HashMap<String, String>> arrayListReturn = null;
	private Button btn_back;
	/**
	 * Total row count reported with the first page. Once arrayListReturn holds this many rows,
	 * onScroll stops loading.
	 */
	private int pageCount = 0;
	/**
	 * Set to 1 when a notice's detail view is opened.
	 */
	private int detailPage = 0;
	private Thread mThread;
	private Thread thankListThread;
	private Common common = null;
	/**
	 * Non-null until the "no more data" toast has been shown, then cleared so the toast appears
	 * once.
	 */
	private String loadFinshed = "没有更多数据！";
	/**
	 * Last page requested; getList asks for page 1, so the first loadMoreData call asks for page
	 * 2.
	 */
	private int page = 1;
	/**
	 * Matches the 10 rows that getList requests for the first page.
	 */
	private int pageSize = 10;

	/**
	 * Set after a load: the next onScroll (from restoring the position) clears it instead of
	 * updating firstitem, so the position saved before a load is the one restored afterwards.
	 */
	private boolean isFresh = false;
	private int firstitem;
	/**
	 * The first onScroll, fired when the list is laid out, only clears this flag and starts no
	 * load.
	 */
	private boolean firstLoad = true;
	/**
	 * Footer removed from the list once every row is loaded; the removal is wrapped in a try.
	 */
	private LinearLayout progressBarView = null;
	/**
	 * False after a page is fetched. The next onScroll sets it back to true instead of loading, so
	 * one scroll callback passes before another load can begin.
	 */
	private boolean loadMore = true;

	/**
	 * what 1 brings a further page (msg.obj): add it, refresh the adapter and restore the saved
	 * scroll position. what 2 rebinds the list.
	 */
	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mThread.interrupt();
				// The adapter keeps the field's list by reference, so addItem also grows the size
				// compared against pageCount.
				for (HashMap<String, String> map : (ArrayList<HashMap<String, String>>) msg.obj) {
					adapter.addItem(map);
				}
				// 提醒listadapter显示更多数据
				loadMore = false;
				isFresh = true;
				adapter.notifyDataSetChanged();
				loadMore = false;
				// Restores the position saved before the load; isFresh keeps the onScroll this
				// triggers from overwriting firstitem.
				lv_list.setSelection(firstitem);
				System.out.println(">>>>>selecttion(firstitem):" + firstitem);
				break;
			case 2:
				bandThankList();
				thankListThread.interrupt();
				System.out.println(">>>>>>suggestListThread is stopping");
				break;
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

	}

	/**
	 * 通过异步加载获取通知列表
	 * 
	 * 
	 */
	private void getList() {

		// The request reads {"tag":"getAnnounce" , "data":{ "page":"1" , "pageSize":"10"}}.
		String strJson = "{\"tag\":\"getAnnounce\" , \"data\":{ \"page\":\"1\" , \"pageSize\":\""
				+ String.valueOf(10) + "\"}}";

		final DealData dealData = new DealData();
		lv_list = (ListView) findViewById(R.id.noticelist);
		// Listeners are attached before any data arrives; onScroll guards on arrayListReturn being
		// non-null.
		lv_list.setOnItemClickListener(new ItemClickListener());
		lv_list.setOnScrollListener(new ListScrollListener());

		lv_list.setTextFilterEnabled(true);
		try {
			Traffic traffic = new Traffic(this, strJson);
			traffic.loadJson(new Traffic.JsonCallback() {
				@Override
				public void getJson(String returnStr) {
					System.out.println("我的JSON" + returnStr);
					arrayListReturn = dealData.toList(returnStr);
					// The total from DealData becomes the limit that onScroll compares the loaded
					// size against.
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
	 * 将通知列表绑定到列表控件
	 */
	private void bandThankList() {
		Log.e("test", "bandThankList");
		try {
			// Only an empty list takes the else branch, which appends a placeholder title row.
			if (!arrayListReturn.isEmpty()) {
				adapter = new NoticeListAdapter(this, arrayListReturn);
				lv_list.setAdapter(adapter);

			} else {
				HashMap<String, String> placeholder = new HashMap<String, String>();
				placeholder.put("title", "亲，没有您想要的数据!!!");
				arrayListReturn.add(placeholder);
				// The placeholder list is shown through the null_page layout, mapping "title" to
				// txt_null.
				lv_list.setAdapter(new SimpleAdapter(this, arrayListReturn,
						R.layout.null_page, new String[] { "title" },
						new int[] { R.id.txt_null }));
			}
		} catch (Exception e1) {
			System.out.println("感谢列表出现错误：" + e1.toString());
		}
		System.out.println(">>>>>>>>>>>>>。。<<<<<<<<arrayListReturn.size():"
				+ arrayListReturn.size());

	}

	/* 加载更多数据 */
	private ArrayList<HashMap<String, String>> loadMoreData() {
		// This local list shadows the field, so only the new page is returned; myHandler adds it
		// to the adapter.
		ArrayList<HashMap<String, String>> arrayListReturn = null;
		DealData dealData = new DealData();
		Traffic traffic = new Traffic(this);
		ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
		Map<String, String> params = new HashMap<String, String>();
		// page is incremented before the request, so the number sent is the page being fetched.
		page++;
		params.put("pageSize", String.valueOf(pageSize));
		params.put("page", String.valueOf(page));
		arrayListParam.add(params);
		// DealData.toJson serializes a list holding the single map of page and pageSize.
		String data = dealData.toJson(arrayListParam);
		try {

			// The reply is used as the return value right away, which is why this method runs on
			// the worker thread started in onScroll.
			String returnStr = traffic.getJsonByPostTagData("getAnnounce", data);
			arrayListReturn = dealData.toList(returnStr);
		} catch (Exception e) {
			System.out.println("SuggestActivity::suggestList()抛出异常：");
			e.printStackTrace();
		}
		// A failed request brings no rows: the page is asked for again at the next load.
		if (arrayListReturn == null || arrayListReturn.isEmpty()) {
			page--;
			arrayListReturn = new ArrayList<HashMap<String, String>>();
		}
		// The result is never null: a failed or empty fetch returns an empty list.
		return arrayListReturn;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return common.onKeyDown(keyCode, event, null);
	}

	/* 点击标题栏事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return common.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return common.onCreateOptionsMenu(menu);
	}

	/**
	 * 通知列表中每一项的点击事件
	 * 
	 * 
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Replaces the whole screen with the detail layout, so the list's views are no longer
			// shown.
			setContentView(R.layout.thank_detail);
			detailPage = 1;
			common = new Common(NoticeActivity.this);
			common.onReBack(0);
			final DealData dealData = new DealData();
			Traffic traffic = new Traffic(NoticeActivity.this);
			// position indexes arrayListReturn directly, which works because the adapter holds the
			// same list.
			HashMap<String, String> row = arrayListReturn.get(position);
			final TextView name = (TextView) findViewById(R.id.thank_detail_name);
			final TextView time = (TextView) findViewById(R.id.thank_detail_time);
			final TextView content = (TextView) findViewById(R.id.thank_detail_context);

			// For a row whose id is 12 the request reads
			// {"tag":"getAnnounce","data":{"where":{"id":"12"}}}.
			String data = "{\"tag\":\"getAnnounce\",\"data\":{\"where\":{"
					+ "\"id\":\"" + row.get("id") + "\"}}}";
			try {
				traffic.loadJson(data, new Traffic.JsonCallback() {
					@Override
					public void getJson(String returnStr) {
						ArrayList<HashMap<String, String>> detail = dealData.toList(returnStr);
						if (detail != null && !detail.isEmpty()) {
							// Every returned row is written into the same three views, so the last
							// row's values stay on screen.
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
						.println("NoticeActivity::ItemClickListener抛出异常：");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 监听listview滚动状态，实现数据的更新
	 * 
	 * 
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			System.out.println("firstvisibleitem:" + firstVisibleItem);
			System.out.println("visibleItemCount:" + visibleItemCount);
			System.out.println("totalItemCount:" + totalItemCount);
			// Index just past the last visible row: with first 5 and 6 visible it is 11, which
			// equals a total of 11 when the end is reached.
			int lastInScreen = firstVisibleItem + visibleItemCount;

			if (!isFresh) {
				firstitem = firstVisibleItem;
			} else {
				isFresh = false;
			}
			// The first callback, or any callback before the first page has arrived, only clears
			// firstLoad.
			if (!firstLoad && (arrayListReturn != null)) {
				// For example, with pageCount 23, loading continues at 20 rows and stops once 30
				// rows are held.
				if (arrayListReturn.size() >= pageCount) {
					try {
						lv_list.removeFooterView(progressBarView);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (null != loadFinshed) {
						Toast.makeText(NoticeActivity.this, "没有更多数据!",
								Toast.LENGTH_SHORT).show();
						loadFinshed = null;
					}
				} else if (loadMore == false) {
					loadMore = true;
					System.out.println(">>>>>>>loadMore == false is runing");
				} else if (lastInScreen >= totalItemCount
						&& (mThread == null || !mThread.isAlive())) {
					// 判断所填充数据区域已经完全存进list中，如果没有，则执行下一步操作
					mThread = new Thread() {
						@Override
						public void run() {
							super.run();
							ArrayList<HashMap<String, String>> nextPage = loadMoreData();
							// Set on the worker thread before posting, so the handler's own reset
							// and this one both leave loadMore false.
							loadMore = false;
							System.out.println("arrayListReturn.size():"
									+ arrayListReturn.size());
							System.out.println("arrayListReturn:"
									+ String.valueOf(arrayListReturn));
							Message msg = new Message();
							// what 1 sends the fetched page to myHandler, which adds it on the
							// main thread.
							msg.what = 1;
							msg.obj = nextPage;
							myHandler.sendMessage(msg);
						}
					};
					// loadMoreData runs on its own thread; the page is added by myHandler.
					mThread.start();
				}
			} else {
				firstLoad = false;
			}
		}

	}

}
