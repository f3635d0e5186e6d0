/*
 * Shows a two-tab message screen. One tab is a form whose fields are posted as JSON under the
 * "addMessage" tag. The other is a list filled from "getMessageList" pages. Tab buttons and
 * horizontal flings both go through rightMove (form, state 0) and leftMove (list, state 1), which
 * pass the stubs to Common.tabBtnClick. The first list page is fetched on a worker thread and
 * bound when myHandler gets what 2. Scrolling to the bottom starts another thread whose page
 * myHandler appends on what 1. Tapping a row swaps in a detail layout and loads that message by
 * id.
 */
package velrazo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import velrazo.common.SuggestListAdapter;
import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

/**
 * 留言活动窗体
 */
public class SuggestActivity extends Activity {
	/** 定义ViewStub的集合 */
	private ViewStub[] viewStub = new ViewStub[2];
	/** 信息列表UI元素 */
	private ListView lv_list = null;
	/** 存放DB中取出的数据 */
	private ArrayList<HashMap<String, String>> arrayListReturn = null;
	/** 默认动作状态 */
	private boolean moveState = false;
	/** 用户名 */
	private EditText username = null;
	/** 联系电话 */
	private EditText phone = null;
	/** 电子邮件 */
	private EditText email = null;
	/** 留言内容 */
	private EditText content = null;
	/** 请求到的第几页的页码 */
	private int page = 1;
	/** 每页请求到多少条信息 */
	private int pageSize = 5;
	/** 统计查询语句信息总数 */
	private int pageCount = 0;
	/** 标签点击状态 */
	private int state = 0;
	/** 定义分页的分别的ID集合 */
	private int[] tabBtnIds = { R.id.btn_suggestadd, R.id.btn_suggestlist };
	/** 定义分页分别的控件 */
	private int[] viewStubIds = { R.id.suggestaddViewStub,
			R.id.suggestlistViewStub };
	/** 公共方法类 */
	private Common common = null;
	/** 是否处于详情页面，为1时表示详情页面 */
	private int detailPage = 0;

	// 列表无限加载新增属性

	/** 设置线程 */
	private Thread mThread;
	/** 加载进行条布局 */
	LinearLayout loadingLayout;
	/** 列表适配器 */
	private SuggestListAdapter adapter;
	/** 列表当前第一个可见项的位置 */
	private int firstitem;

	/** *是否加载更多 */
	private boolean loadMore = true;
	/** 开始查询的起始值 */
	private int startIndex = 1;
	/** 每页显示信息条数 */
	private int size = 10;
	/** 进度条实例化 */
	private LinearLayout progressBarView = null;

	/** *是否首次加载 */
	private boolean firstLoad = true;
	/** *没有更多数据 */
	private String loadFinshed = "没有更多数据！";
	/**
	 * myHandler sets this after appending a page so the next onScroll call keeps firstitem instead
	 * of overwriting it; that call then clears it.
	 */
	private boolean isFresh = false;
	// 目标视图刷新线程
	private Thread suggestListThread;

	/**
	 * 系统初始化方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_tab);
		common = new Common(SuggestActivity.this);
		common.onload("tsjy");
		viewStub[0] = (ViewStub) findViewById(viewStubIds[0]);
		viewStub[1] = (ViewStub) findViewById(viewStubIds[1]);
		arrayListReturn = new ArrayList<HashMap<String, String>>();
		viewStub[0].setVisibility(View.VISIBLE);
		// A "state" value of "1" opens the list tab; any other value opens the form tab.
		if (common.getIntent("state").equals("1")) {
			leftMove();
		} else {
			rightMove();
		}
		// The form stub is inflated above before the tab is chosen, so the fields and the add
		// button are found whichever tab opens first.
		username = (EditText) findViewById(R.id.username);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		content = (EditText) findViewById(R.id.content);
		Button addMessage = (Button) findViewById(R.id.add_message_btn);
		if (addMessage != null) {
			addMessage.setOnClickListener(new addMessageListener());
		}
		// dispatchTouchEvent hands every event to this detector, so it has to exist before the
		// first touch reaches the activity.
		gestureDetector = new GestureDetector(this, gestureListener);
	}

	/**
	 * 添加进度条
	 */
	private void addProgressBar() {
		// The setup runs only while progressBarView is null, the first time the list tab opens.
		// The footer is added before setAdapter, and the scroll listener is attached. Once
		// onScroll removes the footer, progressBarView stays non-null, so the footer is not added
		// back.
		if (progressBarView == null) {
			progressBarView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.progress_bar, null);
			lv_list.addFooterView(progressBarView);
			lv_list.setAdapter(adapter);
			lv_list.setOnScrollListener(new ListScrollListener());
			lv_list.setTextFilterEnabled(true);
		}
	}

	/**
	 * 左右移动事件
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		// A fling counts as a tab swipe only when horizontal travel is at least the vertical
		// travel and beyond 10 pixels. For example, dx +40 with dy 15 calls rightMove, and dx -30
		// with dy 5 calls leftMove. A fling is consumed whether or not the tab changes.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// x轴的移动大小
			float x = e2.getX() - e1.getX();
			// y轴的移动大小
			float y = e2.getY() - e1.getY();
			// y轴移动大于x轴移动，则为上下滑动，否则为左右滑动
			if (!(Math.abs(y) > Math.abs(x))) {
				// While the detail layout is showing (detailPage 1), flings never change tabs.
				if (detailPage != 1) {
					if (x > 10) {
						rightMove();
					} else if (x < -10) {
						leftMove();
					}
				}
			}
			return true;
		}
	};
	private GestureDetector gestureDetector;

	/**
	 * 移动事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before normal dispatch, so swipes over list rows or text
		// fields still switch tabs.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// 判断点击动作
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Only a press that no child view consumed reaches here; it hides the soft keyboard of
		// whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 左右移动事件
	 */

	private void rightMove() {
		state = 0;
		// The value tabBtnClick returns becomes page, which loadMoreData later increments before
		// each request.
		page = common.tabBtnClick(viewStub, tabBtnIds, state,
				new TabBtnClickListener());
	}

	private void leftMove() {
		state = 1;
		page = common.tabBtnClick(viewStub, tabBtnIds, state,
				new TabBtnClickListener());

		// 判断线程是否被启动过//List目标视图刷新
		if (suggestListThread == null || !suggestListThread.isAlive()) {
			suggestListThread = new Thread(new Runnable() {
				public void run() {
					suggestList();// 刷新留言列表数据
					Message message = new Message();
					message.what = 2;
					myHandler.sendMessage(message);
				}
			});
			suggestListThread.start();
		}
		// This adapter wraps the list as it stands before the fetch finishes. Because suggestList
		// replaces arrayListReturn, bindSuggestList later builds another adapter.
		adapter = new SuggestListAdapter(SuggestActivity.this, arrayListReturn);
		// 查找列表对象
		lv_list = (ListView) findViewById(R.id.lv_list);
		// 设置项监听
		lv_list.setOnItemClickListener(new ItemClickListener());
		addProgressBar();
	}

	/**
	 * Runs on suggestListThread and always asks for page "1" with pageSize 5, replacing
	 * arrayListReturn with the parsed rows. If the request throws, arrayListReturn keeps its
	 * previous list. Nothing is fetched while the list view cannot be found.
	 */
	protected void suggestList() {
		DealData dealData = new DealData();
		Traffic traffic = new Traffic(SuggestActivity.this);
		lv_list = (ListView) findViewById(R.id.lv_list);
		// 如果该视图已经生成
		if (lv_list != null) {
			String data = null;
			ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageSize", String.valueOf(pageSize));
			params.put("page", "1");
			arrayListParam.add(params);
			data = dealData.toJson(arrayListParam);
			try {
				String returnStr = traffic
						.getJsonByPostTagData("getMessageList", data);
				arrayListReturn = dealData.toList(returnStr);
			} catch (Exception e) {
				System.out
						.println("SuggestActivity::suggestList()抛出异常：");
				e.printStackTrace();
			}
			// pageCount is read even after a failed request. onScroll compares it with the last
			// visible position to stop paging.
			pageCount = dealData.getCountAll();
		}
	}

	private void bindSuggestList() {
		// No rows counts as no data, and a placeholder title row is appended to
		// arrayListReturn. Any rows get a fresh SuggestListAdapter.
		if (arrayListReturn.isEmpty()) {
			HashMap<String, String> placeholder = new HashMap<String, String>();
			placeholder.put("title", "亲，没有您想要的数据!!!");
			arrayListReturn.add(placeholder);
			SimpleAdapter myAdapter = new SimpleAdapter(SuggestActivity.this,
					arrayListReturn, R.layout.null_page,
					new String[] { "title" }, new int[] { R.id.txt_null });
			lv_list.setAdapter(myAdapter);
		} else {
			// A new adapter is needed because arrayListReturn now refers to the list suggestList
			// built, not the one the earlier adapter wraps.
			adapter = new SuggestListAdapter(SuggestActivity.this,
					arrayListReturn);
			lv_list.setAdapter(adapter);
			System.out.println("arrayListReturn.size():" + arrayListReturn.size());
		}
	}

	/**
	 * 加载更多记录
	 */
	private ArrayList<HashMap<String, String>> loadMoreData() {
		// Fetches the next page on the load thread; myHandler appends it to the adapter on the UI
		// thread. page is advanced before it is sent, so with page at 1 the request is for page 2,
		// which is rows 6–10 at a pageSize of 5.
		ArrayList<HashMap<String, String>> nextPage = null;
		DealData dealData = new DealData();
		Traffic traffic = new Traffic(SuggestActivity.this);

		String data = null;
		ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
		Map<String, String> params = new HashMap<String, String>();
		page++;
		params.put("pageSize", String.valueOf(pageSize));
		params.put("page", String.valueOf(page));
		arrayListParam.add(params);
		data = dealData.toJson(arrayListParam);
		try {
			String returnStr = traffic.getJsonByPostTagData("getMessageList",
					data);
			nextPage = dealData.toList(returnStr);
		} catch (Exception e) {
			System.out.println("SuggestActivity::suggestList()抛出异常：");
			e.printStackTrace();
		}
		// A failed request (no rows back) takes the page back, so the next scroll asks it again.
		if (nextPage == null || nextPage.isEmpty()) {
			page--;
		}
		// This is null if the request threw, otherwise a possibly empty list; the scroll thread
		// sends it unchanged as msg.obj.
		return nextPage;
	}

	/**
	 * 获取子项：
	 * 
	 * @param position
	 *            子项编号
	 * @return 子项HashMap
	 */
	private HashMap<String, String> getItemDetail(int position) {
		// Returns the row at position, or null when get throws for a position outside
		// arrayListReturn.
		HashMap<String, String> hashmap = null;

		try {
			hashmap = arrayListReturn.get(position);

			String s = hashmap.get("name");
			s = hashmap.get("addtime");
			s = hashmap.get("info");
			s = hashmap.get("useinfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashmap;
	}

	/**
	 * 用户点击事件
	 */
	class TabBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the first id shows the form; any other view carrying this listener shows the
			// list.
			if (v.getId() == tabBtnIds[0]) {
				rightMove();
			} else {
				leftMove();
			}
		}
	}

	/**
	 * 添加留言按钮处理事件
	 * 
	 */
	class addMessageListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden using the name field's window token before the fields are
			// read.
			imm.hideSoftInputFromWindow(username.getWindowToken(), 0);

			Traffic traffic = new Traffic(SuggestActivity.this);
			DealData dealData = new DealData();
			String data = null;
			ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
			Map<String, String> params = new HashMap<String, String>();

			String s_username = username.getText().toString();
			String s_phone = phone.getText().toString();
			String s_email = email.getText().toString();
			String s_content = content.getText().toString();

			// Name and content must be non-empty, each with its own toast; phone and email may be
			// left blank.
			if (s_username.length() <= 0) {
				Toast.makeText(
						SuggestActivity.this,
						SuggestActivity.this.getResources().getString(
								R.string.blank_name), Toast.LENGTH_SHORT)
						.show();
			} else if (s_content.length() <= 0) {
				Toast.makeText(
						SuggestActivity.this,
						SuggestActivity.this.getResources().getString(
								R.string.blank_message), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The server keys are name, tel, email and info, sent as a one-element JSON array.
				params.put("name", s_username);
				params.put("tel", s_phone);
				params.put("email", s_email);
				params.put("info", s_content);
				arrayList.add(params);
				data = dealData.toJson(arrayList);
				try {
					// The success toast and the switch to the list happen only if the reply's result
					// is 0; a failed post says so and keeps the form.
					if (!"成功".equals(dealData.getResult(traffic.getJsonByPostTagData("addMessage", data)))) {
						Toast.makeText(SuggestActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(
							SuggestActivity.this,
							SuggestActivity.this.getResources().getString(
									R.string.add_message_success),
							Toast.LENGTH_SHORT).show();
					// After a successful post, leftMove shows the list and refetches page 1,
					// unless an earlier fetch thread is still alive. An exception only prints,
					// with no toast.
					leftMove();
				} catch (Exception e) {
					System.out.println("SuggestActivity:addMessageListener抛出异常：");
					e.printStackTrace();
				}
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap on the progress footer (past the rows) is ignored. A click while moveState is
			// true is consumed and only clears the flag.
			if (position >= arrayListReturn.size()) {
				return;
			}
			if (!moveState) {
				// Replacing the whole content view drops both tabs. detailPage 1 then stops flings
				// from switching them.
				setContentView(R.layout.suggest_detail);
				detailPage = 1;
				// A new Common is bound to the detail layout. Later key and menu calls go to this
				// instance.
				common = new Common(SuggestActivity.this);
				common.onReBack(1);
				DealData dealData = new DealData();
				Traffic traffic = new Traffic(SuggestActivity.this);
				String data = null;
				ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
				Map<String, String> params = new HashMap<String, String>();
				HashMap<String, String> message = getItemDetail(position);

				// 对应布局中的控件
				TextView name = (TextView) SuggestActivity.this
						.findViewById(R.id.message_detail_name);
				TextView time = (TextView) SuggestActivity.this
						.findViewById(R.id.message_detail_time);
				TextView content = (TextView) SuggestActivity.this
						.findViewById(R.id.message_detail_context);
				TextView reply = (TextView) SuggestActivity.this
						.findViewById(R.id.message_detail_reply);

				// The detail is fetched by the clicked row's id off the UI thread; the callback fills
				// the views. Each returned row overwrites the four text views, so the last row wins.
				data = "{\"tag\":\"getMessageList\",\"data\":{\"where\":{\"id\":\""
						+ message.get("id") + "\"}}}";

				// loadJson delivers the reply through the callback. If toList throws,
				// messageDetail stays null and the views keep their layout text.
				traffic.loadJson(data, new Traffic.JsonCallback() {
					public void getJson(String returnStr) {
						ArrayList<HashMap<String, String>> messageDetail = null;
						try {
							messageDetail = dealData.toList(returnStr);
						} catch (Exception e) {
							System.out
									.println("SuggestActivity::ItemClickListener抛出异常：");
							e.printStackTrace();
						}
						if (messageDetail != null) {
							for (HashMap<String, String> map : messageDetail) {
								try {
									name.setText(map.get("name"));
									time.setText(map.get("addtime"));
									content.setText(map.get("info"));
									reply.setText(map.get("useinfo"));
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("将ArrayList转化为JSON出错:"
											+ e.toString());
								}
							}
						}
					}
				});
			} else {
				moveState = false;
			}
		}
	}

	/**
	 * 自定义ScrollListener 只监听滚动到底部。判断依据可以是:
	 * firstVisibleItem(当前第一个可见项的位置索引) +visibleItemCount(开始是可见的项数) >=
	 * totalItemCount(项的总数目);
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {
			System.out.println("firstvisibleitem:" + firstVisibleItem);
			System.out.println("visibleItemCount:" + visibleItemCount);
			System.out.println("totalItemCount:" + totalItemCount);
			System.out.println(">>>>>>>loadMore:" + loadMore);
			System.out.println(">>>>>>>pageCount:" + pageCount);
			// This is one past the last visible position and includes the footer. For example,
			// first 3 and visible 5 give 8.
			final int lastInScreen = firstVisibleItem + visibleItemCount;
			if (!isFresh) {
				firstitem = firstVisibleItem;
			} else {
				isFresh = false;
			}
			// The first onScroll call only clears the flag and never loads.
			if (firstLoad) {
				firstLoad = false;
				System.out.println(">>>>>*this is the firstLoad!*<<<<<");
			} else if (lastInScreen >= pageCount) {
				try {
					lv_list.removeFooterView(progressBarView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loadFinshed != null && pageCount > 0) {
					Toast.makeText(SuggestActivity.this, "没有更多数据!",
							Toast.LENGTH_SHORT).show();
					loadFinshed = null;
				}
			} else if (!loadMore) {
				loadMore = true;
				System.out.println(">>>>>>>loadMore == false is runing");
			} else if ((lastInScreen >= totalItemCount)
					&& (mThread == null || !mThread.isAlive())) {
				mThread = new Thread() {
					@Override
					public void run() {
						super.run();
						ArrayList<HashMap<String, String>> nextPage = loadMoreData();
						// loadMore is written on the worker thread and again in myHandler, so the
						// scroll event after the append still skips loading.
						loadMore = false;
						System.out.println("arrayListReturn.size():" + arrayListReturn.size());
						System.out.println("arrayListReturn:" + arrayListReturn);
						// This keeps the first visible position of the event that started the
						// load, so myHandler scrolls back there after the append.
						firstitem = firstVisibleItem;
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

	/**
	 * what 1 means the next page (msg.obj, null if the request threw) is to be appended. what 2
	 * means the first list fetch finished.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		// 覆盖掉handler中的handleMessage（）方法
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A null page means the request threw. Nothing is appended, but the flags, refresh
				// and scroll restore still run.
				if (msg.obj != null) {
					for (HashMap<String, String> map : (ArrayList<HashMap<String, String>>) msg.obj) {
						adapter.addItem(map);
					}
				}
				// startIndex and size are used only for this log line.
				startIndex = startIndex + size;
				Log.v("startindex", startIndex + "");
				mThread.interrupt();
				loadMore = false;
				// notifyDataSetChanged fires onScroll. isFresh makes that call keep firstitem
				// rather than take the new first visible position.
				isFresh = true;
				adapter.notifyDataSetChanged();
				loadMore = false;
				// This runs 500 ms later on the thread that handles this message, after the list
				// has laid out the added rows, and restores the pre-load position.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						lv_list.setSelection(firstitem);
						System.out.println(">>>>>selecttion(firstitem):"
								+ firstitem);
					}
				}, 500);
			} else if (msg.what == 2) {
				// what 2 arrives after suggestList has replaced arrayListReturn; binding happens
				// here because views may only be touched on this thread.
				bindSuggestList();
				suggestListThread.interrupt();
				System.out.println(">>>>>>suggestListThread is stopping");
			}
		};
	};

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key and menu events are all delegated to common. After a row tap that is the instance
		// created for the detail layout.
		return common.onKeyDown(keyCode, event, null);
	}

	/**
	 * 菜单项栏点击事件处理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return common.onOptionsItemSelected(item);
	}

	/**
	 * 生成菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return common.onCreateOptionsMenu(menu);
	}
}
