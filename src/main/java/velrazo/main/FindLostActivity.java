/*
 * Shows two paged lists of lost-item and found-item posts in tabs, and turns a tapped row into a
 * details page that can be saved locally or shared. Each list is fetched from the backend on a
 * worker thread through Traffic, parsed by DealData, and handed to the main thread through
 * myHandler, keyed by message code. Scrolling to the footer starts another worker that fetches the
 * next page with the saved where-fragment. Horizontal flings and tab buttons switch between the
 * tabs through rightMove and leftMove. Page numbers, total counts, list fields and the load flags
 * are shared by the scroll listeners, the worker threads and the handler.
 */
package velrazo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import velrazo.common.DbOptService;
import velrazo.common.FindListAdapter;
import velrazo.common.LostListAdapter;
import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;
import velrazo.share.OnekeyShare;

public class FindLostActivity extends Activity {
	/**
	 * Index 0 holds the lost stub and index 1 the find stub; both are filled in onCreate before
	 * the first tab switch passes them to common.tabBtnClick.
	 */
	private ViewStub[] viewStub = new ViewStub[2];
	/**
	 * Index 0 is the lost tab and index 1 is the find tab, matching viewStub order and the state
	 * argument of reloadList.
	 */
	private int[] tabBtnIds = { R.id.btn_mylost, R.id.btn_myfind };// 面板tab按钮ID 1 寻物 2招领
	/**
	 * Every touch reaches it through dispatchTouchEvent, so a fling that starts over the list
	 * still reaches gestureListener.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Built at field initialisation with this activity; intents, tab switching, back handling,
	 * menus and keys all go through it.
	 */
	private Common common = new Common(this);
	private int firstLostItem;// 寻物列表--》滚动时第一个显示item的id
	private int firstFindItem;// 招领列表--》滚动时第一个显示item的id
	private Button btn_query = null;// 查询按钮
	private EditText etxt_where = null;
	/**
	 * Page of the lost list last requested. lostList resets it to 1, loadMoreLostData raises it
	 * before each request and lowers it again on failure, and rightMove overwrites it with the
	 * value common.tabBtnClick returns.
	 */
	private int lostPage = 1;
	private int findPage = 1;
	/**
	 **************分页参数************************************
	 */
	private int findPageSize = 10;
	private int lostPageSize = 10;
	/**
	 * Total record count from the last list fetch. The scroll listeners compare the list size with
	 * it, so with 23 records and pages of 10, sizes 10 and 20 keep loading and 23 removes the
	 * footer.
	 */
	private int findPageCount = 0;
	private int lostPageCount = 0;
	/**
	 * Each holds "" or a fragment of the form ,"where":{...}, which is spliced in before the
	 * closing brace of the paging JSON.
	 */
	private String lostJsonWhere = "", findJsonWhere = "";// 查询条件，加载更多时沿用
	/**
	 * "sw" after a lost row is opened and "zl" after a found row; it is stored as data_type of a
	 * collection row.
	 */
	private String dataType = "sw";
	/**
	 *************** 寻物******************************************************
	 */
	ArrayList<HashMap<String, String>> lostlist = null;
	private LostListAdapter lostAdapter;
	private ListView lv_lostlist = null;

	/**
	 *************** 招领******************************************************
	 */
	ArrayList<HashMap<String, String>> findlist = null;
	private FindListAdapter findAdapter;
	private ListView lv_findlist = null;
	/**
	 * Both item-click listeners set it to 1, and onFling reads it.
	 */
	private int detailPage = 0;// 显示是详情页面还是列表页面0为动态页面(列表)，1为静态页面(详情)
	/********** 寻物-------招领 线程begin *********************************/
	private Thread findListThread = null;
	/**
	 * rightMove, leftMove and the scroll listeners check isAlive on these, so a tab switch does
	 * not start a second fetch and load-more waits for a fresh list.
	 */
	private Thread lostListThread = null;
	/********** 寻物-------招领 线程end *********************************/

	/********** 加载更多begin *********************************/
	private boolean firstLoadLost = true;// 寻物第一次加载数据
	/**
	 * ListView calls onScroll once when the listener is attached, and this flag makes that first
	 * call return before any paging check.
	 */
	private boolean firstLoadFind = true;// 招领第一次加载数据
	private LinearLayout progressBarView = null;// 进度条
	private LinearLayout findProgressBarView = null;// 招领列表进度条
	/**
	 * One-shot flags: set to null once the end-of-data message is sent, so each list sends message
	 * 5 at most once per activity.
	 */
	private String loadFindFinshed = "没有更多数据！";
	private String loadLostFinshed = "没有更多数据！";
	/**
	 * A finished page load sets it to false. The next onScroll call sets it back to true and
	 * returns, so the callback right after each page never starts another load.
	 */
	private boolean loadMoreLost = true;
	private boolean loadMoreFind = true;
	private Thread loadMoreFindThread = null;
	private Thread loadMoreLostThread = null;
	/**
	 * Set by the refresh message; the next onScroll call keeps the saved first item instead of
	 * overwriting it, then clears this.
	 */
	private boolean isFindFresh = false;// 招领列表是否刷新数据
	private boolean isLostFresh = false;// 寻物列表是否刷新数据
	/********** 加载更多end *********************************/

	/********** 收藏、转发begin *********************************/
	private Button btn_collect;
	/**
	 * Row id of the collection entry for the record on the details page. It is static, so every
	 * instance of this activity shares it.
	 */
	private static String id = null;// 收藏id值
	/**
	 * Id of the record on the details page. The item-click paths write it, and detailsGo and the
	 * collect button read it.
	 */
	private static String dataId = null;// 数据ID(点击记录的id)
	private Button btn_share;

	/********** 收藏、转发end *********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findlost_tab);
		// The share SDK is set up before any share button can be pressed.
		ShareSDK.initSDK(this);
		// Both lists start empty but non-null, because the adapters and scroll listeners read them
		// before the first fetch returns.
		lostlist = new ArrayList<HashMap<String, String>>();
		findlist = new ArrayList<HashMap<String, String>>();
		common.onload("swzl");

		// The stubs must be found before rightMove or leftMove hands them to common.tabBtnClick.
		viewStub[0] = (ViewStub) findViewById(R.id.mylostViewStub);
		viewStub[1] = (ViewStub) findViewById(R.id.myfindViewStub);
		gestureDetector = new GestureDetector(this, gestureListener);

		// An intent value of "1" opens the find tab, and any other value opens the lost tab.
		if (common.getIntent("state").equals("1")) {// 1打开招领，其他打开寻物
			leftMove();
		} else {
			rightMove();
		}

	}

	/**
	 * *******************************监听手势事件BEGIN**************************
	 */

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The distances run from the fling's start to its end, so a right swipe gives a
			// positive x.
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// A mostly vertical fling is consumed without switching tabs, so scrolling a list
			// never changes the tab.
			if (Math.abs(y) > Math.abs(x)) {
				return true;
			}
			if (detailPage != 1) {// 详情界面不可滑动菜单
				// Flings within 10 pixels horizontally do nothing. Dragging from x=300 to x=120
				// gives x=-180, which calls leftMove and opens the find tab.
				if (x > 10) {
					rightMove();
				} else if (x < -10) {
					leftMove();
				}
			}

			return true;
		}

	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector's result is ignored and the event is still dispatched normally, so child
		// views keep their taps and scrolls.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view consumed.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * *******************************监听手势事件END
	 * **************************
	 */

	/**
	 * 打开时加载寻物或者招领 参数为state 1加载招领，0加载寻物 *******************************************
	 * 
	 */
	private void reloadList(final int state) {
		// State 0 fetches the lost list, and any other value fetches the find list. The message
		// code equals state, so the handler binds lost for 0 and find for 1.
		if (state == 0) {// 寻物线程
			// etxt_where is reused for whichever search box is active, so the keyboard hidden
			// below belongs to that box.
			etxt_where = (EditText) findViewById(R.id.etxt_lostwhere);
			// The filter text is read here, before starting, so the query uses whatever the box
			// held when it was started.
			final String whereStr = etxt_where.getText().toString();
			// The Thread is started, so the request runs off the main thread; its message binds
			// the result on myHandler's looper.
			lostListThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// lostList replaces the lostlist field on this worker thread before the
					// message is sent.
					lostList(whereStr);
					Message message = new Message();
					message.what = state;
					myHandler.sendMessage(message);
				}
			});
			lostListThread.start();
		} else {// 招领线程
			etxt_where = (EditText) findViewById(R.id.etxt_findwhere);
			final String whereStr = etxt_where.getText().toString();

			findListThread = new Thread(new Runnable() {
				@Override
				public void run() {

					findList(whereStr);
					Message message = new Message();
					message.what = state;
					myHandler.sendMessage(message);
				}
			});
			findListThread.start();
		}
		// The keyboard is hidden right after the fetch starts, whichever tab was chosen.
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etxt_where.getWindowToken(), 0);
	}

	/**
	 * 打开时加载寻物
	 */

	private void rightMove() {
		// Shows tab 0 and takes the lost page number from the value common.tabBtnClick returns.
		lostPage = common.tabBtnClick(viewStub, tabBtnIds, 0,
				new TabBtnClickListener());
		System.out.println("***********>Step into xunwu<***********************");
		// A fetch is started only when none is running, so repeated taps or flings do not queue
		// duplicate requests.
		if (lostListThread == null || lostListThread.isAlive() == false) {
			reloadList(0);
		}
		// The query button's listener is set again on every switch; a tap refetches with the
		// current box text.
		btn_query = (Button) findViewById(R.id.btn_lostquery);
		btn_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadList(0);

			}
		});
		// This adapter wraps the current lostlist object; bindLostList later swaps in an adapter
		// over the fetched list.
		lostAdapter = new LostListAdapter(FindLostActivity.this, lostlist);
		lv_lostlist = (ListView) findViewById(R.id.lv_lostlist);
		lv_lostlist.setOnItemClickListener(new LostOnItemClickListener());
		// 设置分页
		addLostProgressBar();
	}

	/**
	 * 打开时加载招领
	 */

	private void leftMove() {
		// Mirrors rightMove for tab 1: takes the find page number, starts a fetch unless one is
		// running, rewires the query button and installs the footer.
		findPage = common.tabBtnClick(viewStub, tabBtnIds, 1,
				new TabBtnClickListener());
		System.out.println("***********>Step into zhaoling<***********************");
		if (findListThread == null || findListThread.isAlive() == false) {
			reloadList(1);
		}
		btn_query = (Button) findViewById(R.id.btn_findquery);
		btn_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadList(1);
			}
		});
		findAdapter = new FindListAdapter(FindLostActivity.this, findlist);
		lv_findlist = (ListView) findViewById(R.id.lv_findlist);
		lv_findlist.setOnItemClickListener(new FindOnItemClickListener());
		// 设置分页
		addFindProgressBar();
	}

	/**
	 * 对tab面板按钮单击事件的处理
	 */
	class TabBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			// Only the lost tab button's id is matched; any other button opens the find tab.
			if (btn.getId() == tabBtnIds[0]) {// 点击寻物
				rightMove();
			} else {// 点击招领
				leftMove();
			}
		}
	}

	/**
	 ********************************** 加载更多begin ****************************************************************
	 * 
	 */
	// 寻物，添加列表进度条,至于ListView最下底
	private void addLostProgressBar() {
		// Footer, adapter and scroll listener are installed once per activity. The footer is added
		// before setAdapter, which older ListView versions require.
		if (progressBarView == null) {
			progressBarView = (LinearLayout) LayoutInflater
					.from(FindLostActivity.this).inflate(R.layout.progress_bar,
							null);
			lv_lostlist.addFooterView(progressBarView); // 为ListView添加页尾
			lv_lostlist.setAdapter(lostAdapter);
			lv_lostlist.setOnScrollListener(new LostListScrollListener());
			lv_lostlist.setTextFilterEnabled(true);
		}
	}

	// 招领，添加列表进度条,至于ListView最下底
	private void addFindProgressBar() {
		// Same one-time setup as addLostProgressBar, for the find list and its own footer view.
		if (findProgressBarView == null) {
			findProgressBarView = (LinearLayout) LayoutInflater
					.from(FindLostActivity.this).inflate(R.layout.progress_bar,
							null);
			lv_findlist.addFooterView(findProgressBarView); // 为ListView添加页尾
			lv_findlist.setAdapter(findAdapter);
			System.out.println("addfindProgressBar已经执行！");
			lv_findlist.setOnScrollListener(new FindListScrollListener());
			lv_findlist.setTextFilterEnabled(true);
		}
	}

	// 寻物滚动监听
	private class LostListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {

			System.out.println("firstvisibleitem:" + firstVisibleItem);
			System.out.println("visibleItemCount:" + visibleItemCount);
			System.out.println("totalItemCount:" + totalItemCount);

			// Counts the footer too: with first item 12, 8 visible and 20 in total, lastInScreen
			// is 20 and the footer is on screen.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			// The saved first item is kept for one call after a refresh, so the handler's delayed
			// setSelection restores the position the load thread recorded.
			if (isLostFresh == false) {
				firstLostItem = firstVisibleItem;
			} else {
				isLostFresh = false;
			}
			if (firstLoadLost == true) {// 如果是第一次加载直接退出
				firstLoadLost = false;
				return;
			}
			// With a count of 0 and an empty list, 0 >= 0 holds too, so the footer is removed.
			if (lostlist.size() >= lostPageCount) {// 没有更多数据了，移除ProgressBar
				// removeFooterView runs on every scroll past the end, so failures from later calls
				// are caught and only printed.
				try {
					lv_lostlist.removeFooterView(progressBarView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loadLostFinshed != null) {
					Message msg = new Message();
					msg.what = 5;
					myHandler.sendMessage(msg);
					loadLostFinshed = null;
				}
			} else if (loadMoreLost == false) {// 判断是否读取，防止重复读取同一条数据
				loadMoreLost = true;
				System.out.println(">>>>>>>loadMore == false is runing");
				return;
			}

			else {
				// No page is loaded while a new list is still being fetched.
				if (lastInScreen >= totalItemCount
						&& lostListThread.isAlive() == false
						&& (loadMoreLostThread == null || loadMoreLostThread
								.isAlive() == false)) {
					loadMoreLostThread = new Thread() {
						@Override
						public void run() {
							super.run();
							loadMoreLostData();// 加载更多数据
							// Set after loadMoreLostData returns, which posts the new rows to the
							// main thread rather than adding them here.
							loadMoreLost = false;
							System.out.println("arrayListReturn.size():"
									+ lostlist.size());
							System.out.println("arrayListReturn:" + lostlist);
							// Keeps the first visible item from the scroll that started this load;
							// message 3 restores it.
							firstLostItem = firstVisibleItem;
							Message msg = new Message();
							msg.what = 3;
							myHandler.sendMessage(msg);
						}
					};
					// start() runs loadMoreLostData off the main thread; the what=3 message then
					// refreshes the list on it.
					loadMoreLostThread.start();
				}
			}
		}
	}

	// 招领滚动监听
	private class FindListScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {

			System.out.println("firstvisibleitem:" + firstVisibleItem);
			System.out.println("visibleItemCount:" + visibleItemCount);
			System.out.println("totalItemCount:" + totalItemCount);

			// Same paging flow as LostListScrollListener, using the find fields and message 4.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if (isFindFresh == false) {
				firstFindItem = firstVisibleItem;// 设置刷新数据后第一个item
			} else {
				isFindFresh = false;
			}
			if (firstLoadFind == true) {// 如果是第一次加载直接退出
				firstLoadFind = false;
				return;
			}
			if (findlist.size() >= findPageCount) {// 没有更多数据了，移除ProgressBar
				try {
					lv_findlist.removeFooterView(findProgressBarView);

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loadFindFinshed != null) {
					Message msg = new Message();
					msg.what = 5;
					myHandler.sendMessage(msg);
					loadFindFinshed = null;
				}
			} else if (loadMoreFind == false) {// 判断是否读取，防止重复读取同一条数据
				loadMoreFind = true;
				System.out.println(">>>>>>>loadMore == false is runing");
				return;
			}

			else {
				// No page is loaded while a new list is still being fetched.
				if (lastInScreen >= totalItemCount
						&& findListThread.isAlive() == false
						&& (loadMoreFindThread == null || loadMoreFindThread
								.isAlive() == false)) {
					loadMoreFindThread = new Thread() {
						@Override
						public void run() {
							super.run();
							loadMoreFindData();// 加载更多数据
							loadMoreFind = false;
							System.out.println("arrayListReturn.size():"
									+ findlist.size());
							System.out.println("arrayListReturn:" + findlist);
							firstFindItem = firstVisibleItem;
							Message msg = new Message();
							msg.what = 4;
							myHandler.sendMessage(msg);
						}
					};
					loadMoreFindThread.start();
				}
			}
		}
	}

	// 加载更多寻物
	private void loadMoreLostData() {
		// Fetches the next lost page on the calling worker thread with the where-fragment saved by
		// lostList.
		ArrayList<HashMap<String, String>> nextPage = null;
		// The page goes to the list shown when loading began, not to one that a search has put
		// in its place meanwhile.
		final ArrayList<HashMap<String, String>> list = lostlist;
		DealData dealData = new DealData();
		Traffic traffic = new Traffic(FindLostActivity.this);
		ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
		Map<String, String> params = new HashMap<String, String>();// 页码
		// The page is raised before the request, so a first load-more after lostList asks for page
		// 2.
		lostPage++;
		params.put("pageSize", String.valueOf(lostPageSize));
		params.put("page", String.valueOf(lostPage));
		arrayListParam.add(params);
		String data = dealData.toJson(arrayListParam);
		// The last character of the serialised params is cut, and lostJsonWhere plus "}" is
		// appended. The saved where-fragment then sits inside the same closing brace as pageSize
		// and page.
		data = data.substring(0, data.length() - 1) + lostJsonWhere + "}";
		try {
			// The tag "getLostList" is sent alongside the built data through Traffic's
			// tag-and-data post.
			String returnStr = traffic.getJsonByPostTagData("getLostList", data);
			nextPage = dealData.toList(returnStr);
		} catch (Exception e) {
			System.out.println("FindLostActivity::loadMoreLostData()抛出异常：");
			e.printStackTrace();
		}
		// If the request or parsing failed, nextPage is null or empty: lostPage goes back, so the
		// next scroll asks for the same page again.
		if (nextPage == null || nextPage.isEmpty()) {
			lostPage--;
			return;
		}
		// The rows are added on the main thread, where the list's adapter reads them.
		final ArrayList<HashMap<String, String>> rows = nextPage;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					for (HashMap<String, String> map : rows) {
						list.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 加载更多招领
	private void loadMoreFindData() {
		// Same as loadMoreLostData, for the find list with the tag "getFindList".
		ArrayList<HashMap<String, String>> nextPage = null;
		// The page goes to the list shown when loading began, not to one that a search has put
		// in its place meanwhile.
		final ArrayList<HashMap<String, String>> list = findlist;
		DealData dealData = new DealData();
		Traffic traffic = new Traffic(FindLostActivity.this);
		ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
		Map<String, String> params = new HashMap<String, String>();// 页码
		// Raised before the request, and lowered again below when no rows come back.
		findPage++;
		params.put("pageSize", String.valueOf(findPageSize));
		params.put("page", String.valueOf(findPage));
		arrayListParam.add(params);
		String data = dealData.toJson(arrayListParam);
		data = data.substring(0, data.length() - 1) + findJsonWhere + "}";
		try {
			String returnStr = traffic
					.getJsonByPostTagData("getFindList", data);
			nextPage = dealData.toList(returnStr);
		} catch (Exception e) {
			System.out.println("FindLostActivity::loadMoreFindData()抛出异常：");
			e.printStackTrace();
		}
		if (nextPage == null || nextPage.isEmpty()) {// 读取失败，页码退回
			findPage--;
			return;
		}
		// The rows are added on the main thread, where the list's adapter reads them.
		final ArrayList<HashMap<String, String>> rows = nextPage;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					for (HashMap<String, String> map : rows) {
						list.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 ********************************** 加载更多end ****************************************************************
	 * 
	 */
	public String showFindDetail(
			ArrayList<HashMap<String, String>> list, int position) {// 显示招领详细信息
		// Switches to the details layout, fetches the one record whose id matches the tapped row,
		// and fills the labels. It returns the id of the last record in the response, or "" when
		// the fetch fails.
		String dataId = "";
		HashMap<String, String> findmap = list.get(position);
		// The details layout must be set before the findViewById calls below, so the label ids
		// resolve in it.
		setContentView(R.layout.findlost_details);
		common.onReBack(1);
		DealData dealData = new DealData();
		Traffic traffic = new Traffic(FindLostActivity.this);
		ArrayList<HashMap<String, String>> findDetail = null;

		// The where clause is built by hand around the id taken from the tapped row.
		String data = "{\"tag\":\"getFindList\",\"data\":{\"where\":{\"id\":\""
				+ findmap.get("id") + "\"}}}";
		try {
			String returnStr = traffic.getJsonByPost(data);
			findDetail = dealData.toList(returnStr);
		} catch (Exception e) {
			System.out.println("SuggestmActivity::ItemClickListener抛出异常：");
			e.printStackTrace();
		}
		TextView fdtitle = (TextView) findViewById(R.id.txt_title);
		TextView releasetime = (TextView) findViewById(R.id.txt_addtime);
		TextView findplace = (TextView) findViewById(R.id.txt_findplace_details);
		TextView description = (TextView) findViewById(R.id.txt_description_details);
		TextView txt_state = (TextView) findViewById(R.id.txt_state_details);

		if (findDetail != null) {
			for (HashMap<String, String> map : findDetail) {
				try {
					dataId = map.get("id");
					fdtitle.setText(map.get("title"));
					releasetime.setText(map.get("addtime"));
					findplace.setText(map.get("place"));
					description.setText(map.get("content"));
					String state = "未招领";
					// "sta" equal to "1" shows claimed; any other value shows unclaimed. A missing
					// "sta" throws inside the try, so that row leaves the state label unchanged.
					if (map.get("sta").equals("1")) {
						state = "已招领";
					}
					txt_state.setText(state);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("将ArrayList转化为JSON出错:" + e.toString());
				}
			}
		}
		return dataId;
	}

	/**
	 * Runs on the worker started by reloadList. A non-empty filter becomes a where map under the
	 * key "position"; an empty filter sends no where.
	 */
	public void lostList(String lostWhere) {
		Traffic traffic = new Traffic(this);// 访问后台
		DealData dealData = new DealData();// 解析数据
		String jsonWhere;
		String strjsonWhere = "";// 条件
		if (!lostWhere.equals("")) {
			ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
			Map<String, String> hashMapWhere = new HashMap<String, String>();
			hashMapWhere.put("position", lostWhere);
			arrayList.add(hashMapWhere);
			jsonWhere = dealData.toJson(arrayList);
			strjsonWhere = ",\"where\":" + jsonWhere;
			System.out.println("我的lost条件:" + jsonWhere);
		}
		// The fragment and the reset page are saved, so load-more continues this query from page
		// 2.
		lostJsonWhere = strjsonWhere;
		lostPage = 1;
		String data = "{\"tag\":\"getLostList\",\"data\":{\"pageSize\":\""
				+ lostPageSize + "\",\"page\":\"" + lostPage + "\""
				+ strjsonWhere + "}}";

		try {
			String jsonstr = traffic.getJsonByPost(data);
			// A failed request leaves lostlist as it was, since the exception is caught before
			// assignment.
			lostlist = dealData.toList(jsonstr);
		} catch (Exception e) {
			System.out.println("我要寻物错误" + e.toString());
		}
		// Read whether or not the request succeeded.
		lostPageCount = dealData.getCountAll();
		System.out.println("寻物页面记录总数：" + lostPageCount);
	}

	/**
	 * 把查询出的列表数据绑定到lv_lostList组件上
	 */
	private void bindLostList() {
		try {
			// An empty result gets one placeholder row, shown through a SimpleAdapter on the
			// null_page layout. The placeholder is added to lostlist itself, so its size becomes
			// 1.
			if (lostlist.isEmpty()) {// 当没数据时,加载一个null_page提示

				HashMap<String, String> placeholder = new HashMap<String, String>();
				placeholder.put("title", "亲，没有您想要的数据!!!");

				lostlist.add(placeholder);
				
				SimpleAdapter sa = new SimpleAdapter(FindLostActivity.this,
						lostlist,
						R.layout.null_page, new String[] { "title" },
						new int[] { R.id.txt_null });
				lv_lostlist.setAdapter(sa);
			} else {
				// A new adapter is created here, and the field now points at the adapter on
				// screen, so later notifyDataSetChanged calls reach it.
				lostAdapter = new LostListAdapter(FindLostActivity.this,
						lostlist);
				lv_lostlist.setAdapter(lostAdapter);
			}
		} catch (Exception e) {
			System.out.println("bindLostList出现异常：" + e.toString());
		}
	}

	/**
	 * Same flow as lostList for the find list: builds the optional "position" where, saves it,
	 * resets the page and replaces findlist.
	 */
	public void findList(String findWhere) {
		Traffic traffic = new Traffic(this);// 访问后台
		DealData dealData = new DealData();// 解析数据
		lv_findlist = (ListView) findViewById(R.id.lv_findlist);
		String jsonWhere;
		String strjsonWhere = "";// 条件
		if (!findWhere.equals("")) {
			ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
			Map<String, String> hashMapWhere = new HashMap<String, String>();
			hashMapWhere.put("position", findWhere);
			arrayList.add(hashMapWhere);
			jsonWhere = dealData.toJson(arrayList);
			strjsonWhere = ",\"where\":" + jsonWhere;
		}
		findJsonWhere = strjsonWhere;
		findPage = 1;

		String data = "{\"tag\":\"getFindList\",\"data\":{"
				+ "\"pageSize\":\""+findPageSize+"\",\"page\":\""+findPage+"\"" + strjsonWhere+"}}";
		try {
			String jsonstr = traffic.getJsonByPost(data);
			findlist = dealData.toList(jsonstr);
		} catch (Exception e) {
			System.out.println("我要招领错误" + e.toString());
		}
		findPageCount = dealData.getCountAll();

	}

	/**
	 * 把查询出的列表数据绑定到lv_findList组件上
	 */
	private void bindFindList() {
		try {
			// Same empty-result placeholder as bindLostList, using findlist and lv_findlist.
			if (findlist.isEmpty()) {// 当没数据时,加载一个null_page提示
				HashMap<String, String> placeholder = new HashMap<String, String>();
				placeholder.put("title", "亲，没有您想要的数据!!!");

				findlist.add(placeholder);
				SimpleAdapter sa = new SimpleAdapter(FindLostActivity.this,
						findlist,
						R.layout.null_page, new String[] { "title" },
						new int[] { R.id.txt_null });
				lv_findlist.setAdapter(sa);
			} else {
				findAdapter = new FindListAdapter(FindLostActivity.this,
						findlist);
				System.out.println("*******>bindFindList()<**************");
				System.out.println("*******正在输出findAdapter>>>" + findAdapter);
				lv_findlist.setAdapter(findAdapter);
			}
		} catch (Exception e) {
			System.out.println("bindFindList抛出异常：" + e.toString());
		}
	}

	/**
	 **********************************************************************************************
	 * 处理线程Handler
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {// 寻物
				bindLostList();
				// A fresh listener is set after each bind, which also brings back the skip of its
				// first onScroll call through firstLoadLost.
				lv_lostlist.setOnScrollListener(new LostListScrollListener());
			} else if (msg.what == 1) {// 招领
				bindFindList();
				lv_findlist.setOnScrollListener(new FindListScrollListener());
			} else if (msg.what == 3) {// 寻物列表刷新
				// The load thread has already sent this message as its last step, so interrupting
				// it stops nothing still running.
				loadMoreLostThread.interrupt();
				loadMoreLost = false;// 表示不可以读取
				// The next onScroll leaves firstLostItem as the load thread set it and clears the
				// flag, so one restore of the position follows one load.
				isLostFresh = true;
				lostAdapter.notifyDataSetChanged();
				loadMoreLost = false;
				// The saved position is restored 500 ms later, after notifyDataSetChanged has let
				// the list lay out the added rows.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_lostlist.setSelection(firstLostItem);
						System.out.println(">>>>>selecttion(firstitem):"
								+ firstLostItem);
					}
				}, 500);

			} else if (msg.what == 4) {// 招领列表刷新
				// Same refresh as message 3, for the find list and its saved first item.
				loadMoreFindThread.interrupt();// 结束线程
				loadMoreFind = false;// 表示不可以读取
				isFindFresh = true;
				findAdapter.notifyDataSetChanged();
				loadMoreFind = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_findlist.setSelection(firstFindItem);
						System.out.println(">>>>>selecttion(firstitem):"
								+ firstFindItem);
					}
				}, 500);

			} else if (msg.what == 5) {
				// End of data for either list leads here.
				loadFinshed();
			}
		}
	};
	/**
	 **********************************************************************************************
	 * 处理线程Handler
	 */

	private void loadFinshed() {
		return;
	}

	/**
	 * 跳转到寻物详细页面
	 */
	class LostOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			// The footer's position equals the list size, so a tap on it opens nothing.
			if (position >= lostlist.size()) {// 点击的是进度条(页尾)
				return;
			}
			setContentView(R.layout.findlost_details);
			// Marks the details page as open, so onFling stops switching tabs.
			detailPage = 1;
			dataType = "sw";
			common.onReBack(0);
			DealData dealData = new DealData();
			Traffic traffic = new Traffic(FindLostActivity.this);
			ArrayList<HashMap<String, String>> lostDetail = null;
			HashMap<String, String> lostmap = lostlist.get(position);
			dataId = null;// 详情读取失败时不沿用上一条记录的id

			// Asks the backend for the single lost record whose id matches the tapped row.
			String data = "{\"tag\":\"getLostList\",\"data\":{\"where\":{\"id\":\""
					+ lostmap.get("id") + "\"}}}";
			try {
				String returnStr = traffic.getJsonByPost(data);
				lostDetail = dealData.toList(returnStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			TextView fdtitle = (TextView) findViewById(R.id.txt_title);// 标题
			TextView releasetime = (TextView) findViewById(R.id.txt_addtime);// 日期
			TextView findplace = (TextView) findViewById(R.id.txt_findplace_details);// 丢失地点
			TextView description = (TextView) findViewById(R.id.txt_description_details);// 详细描述
			TextView txt_state = (TextView) findViewById(R.id.txt_state_details);// 状态
			TextView txt_findplace_details_title = (TextView) findViewById(R.id.txt_findplace_details_title);

			if (lostDetail != null) {
				for (HashMap<String, String> map : lostDetail) {
					try {
						dataId = map.get("id");
						fdtitle.setText(map.get("title"));
						releasetime.setText(map.get("addtime"));
						findplace.setText(map.get("place"));
						description.setText(map.get("content"));
						String state = "未找到";
						// "sta" equal to "1" shows found; any other value shows not found.
						if (map.get("sta").equals("1")) {
							state = "已找到";
						}
						txt_state.setText(state);
						// The shared details layout is relabelled to show the lost place.
						txt_findplace_details_title.setText("丢失地点：");
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Lost详情页出错:" + e.toString());
					}
				}
			}// end if
			// Runs after dataId is set from the response, so the collect button's state matches
			// this record.
			detailsGo();
			btn_share = (Button)findViewById(R.id.btn_share);
			btn_share.setOnClickListener(new shareListener());
		}
	}

	class FindOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			// Same footer check as the lost list. showFindDetail switches the layout and fills
			// dataId, and the details setup then follows.
			if (position >= findlist.size()) {// 点击的是进度条(页尾)
				return;
			}
			dataId = showFindDetail(findlist, position);
			detailPage = 1;
			dataType = "zl";

			detailsGo();
			btn_share = (Button)findViewById(R.id.btn_share);
			btn_share.setOnClickListener(new shareListener());
		}

	}

	/**
	 * 详情页面的显示
	 */
	private void detailsGo() {// 详情页面的显示

		// This local button shadows the field. A layout without the button leaves collecting
		// unwired.
		Button btn_collect = (Button) findViewById(R.id.btn_collect);
		if (btn_collect != null) {
			btn_collect.setOnClickListener(new collectLister());

			// DatabaseUtils.sqlEscapeString quotes and escapes dataId before it goes into the
			// where text. An existing match relabels the button and loads that row's id for later
			// updates.
			if (dataId != null) {
				DbOptService dbOptService = new DbOptService(
						FindLostActivity.this, "ytu_collect");
				if (dbOptService.getCountByWhere("data_id="
						+ DatabaseUtils.sqlEscapeString(dataId)) > 0) {
					btn_collect.setText(R.string.btn_collect2);
					id = dbOptService.getObjectByDataId(dataId).get("id");// 已收藏的行id，更新时用
				}
			}
		}

	}

	/**
	 ************* 点击收藏 begin
	 **********************************************************************
	 */

	private class collectLister implements View.OnClickListener {// 收藏

		@Override
		public void onClick(View v) {
			// Reads the values as currently shown on the details page, so what is saved matches
			// the screen.
			TextView fdtitle = (TextView) findViewById(R.id.txt_title);// 标题
			TextView releasetime = (TextView) findViewById(R.id.txt_addtime);// 日期
			TextView findplace = (TextView) findViewById(R.id.txt_findplace_details);// 地点
			TextView description = (TextView) findViewById(R.id.txt_description_details);// 详细描述
			btn_collect = (Button) v;

			DbOptService dbOptService = new DbOptService(FindLostActivity.this,
					"ytu_collect");
			ContentValues values = new ContentValues();
			values.put("title", fdtitle.getText().toString());
			values.put("place", findplace.getText().toString()); // 地点
			values.put("addtime", releasetime.getText().toString());// 时间
			values.put("content", description.getText().toString());// 描述
			values.put("data_id", dataId);
			values.put("data_type", dataType); // 是寻物还是招领
			String info;
			String resultText = "";

			// The literal button text chooses the path: "已收藏" updates the stored row keyed by the
			// static id (set by detailsGo or by the insert that changed the label), and any other
			// text inserts a new row.
			if (btn_collect.getText().equals("已收藏")) {// 已收藏时更新收藏的数据
				info = "已";
				dbOptService.update(values, id);

			} else {
				info = "添加";
				// A result above 0 counts as success and becomes the new row's id. Any other value
				// reports failure and leaves the label and id as they were.
				long result = dbOptService.add(values);
				if (result > 0) {
					resultText = "成功";
				} else {
					resultText = "失败";
				}
				if (result > 0 && btn_collect != null) {
					btn_collect.setText(R.string.btn_collect2);
					id = String.valueOf(result);// 新行的id
				}
			}
			// The toast reads "添加收藏成功" or "添加收藏失败" after an insert, and "已收藏" after an update,
			// where resultText stays empty.
			Toast.makeText(FindLostActivity.this,
					new StringBuilder(info).append("收藏").append(resultText)
							.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 ************* 点击收藏 end
	 **********************************************************************
	 */

	/**
	 ********************** 点击分享 begin *****************************************************************
	 */
	private class shareListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Shares only the shown title and description through OnekeyShare.
			OnekeyShare oks = new OnekeyShare();
			TextView fdtitle = (TextView) findViewById(R.id.txt_title);// 标题
			TextView description = (TextView) findViewById(R.id.txt_description_details);// 详细描述
			oks.setTitle(fdtitle.getText().toString());
			oks.setText(description.getText().toString());
			oks.show(FindLostActivity.this);
		}
	}

	/**
	 ********************** 点击分享 end *****************************************************************
	 */

	/**
	 * ********************************按下手机键盘事件的处理OnKeyDown**************************
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to common with a null third argument, and the share SDK is set up again after
		// each key press.
		boolean result = common.onKeyDown(keyCode, event, null);
		ShareSDK.initSDK(this);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu selection and creation are both handled by common.
		return common.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return common.onCreateOptionsMenu(menu);
	}
	/**
	 * ********************************按下手机键盘事件的处理OnKeyDown end**************************
	 */

}
