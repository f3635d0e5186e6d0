/*
 * Runs a flea-market screen with two tabs held in view stubs: a form that posts a new listing, and
 * a paged, keyword-searchable list whose rows open a detail view. Tab buttons and horizontal
 * flings switch tabs through rightMove (form, state 0) and leftMove (list, state 1). The first
 * page is fetched on fleaThread by getFleaList and bound by message 2 in myHandler. Later pages
 * are fetched on mThread by loadMoreData when the list reaches its end, and appended by message 1.
 * page, pageCount, strjsonWhere and searchlist are shared by these threads and the main thread,
 * and strjsonWhere carries the keyword filter from the first page to later ones.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import velrazo.common.FleaListAdapter;
import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

public class FleaActivity extends Activity {
	/**
	 * Index 0 is the form tab and index 1 the list tab, in the same order as tabBtnIds and
	 * viewStubIds.
	 */
	private ViewStub[] viewStub = new ViewStub[2];
	private ListView flea_list = null;
	/**
	 * Rows behind the list: getFleaList replaces the whole list, and message 1 appends to it.
	 */
	private ArrayList<HashMap<String, String>> searchlist = null;
	/**
	 * Read by ItemClickListener: while true, a click only resets it to false instead of opening
	 * the detail view.
	 */
	private boolean moveState = false;
	private EditText flea_name = null;
	private EditText flea_price = null;
	private EditText flea_contactor = null;
	private EditText content = null;
	private EditText flea_nb = null;
	private EditText flea_qq = null;

	/**
	 * page is the last page requested; pageCount is what DealData.getCountAll gives after a fetch,
	 * and onScroll compares it with searchlist.size() to decide that everything is loaded.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int pageCount = 0;
	private String strjsonWhere = "";// 查询条件，加载更多时沿用

	/**
	 * 0 for the form tab, 1 for the list tab; passed to common.tabBtnClick.
	 */
	private int state = 0;
	private int tabBtnIds[] = { R.id.btn_fleaadd, R.id.btn_flealist };
	private int viewStubIds[] = { R.id.fleaaddViewStub, R.id.flealistViewStub };
	private Common common = null;
	/**
	 * Set to 1 once the detail layout replaces the tabs, after which onFling no longer switches
	 * tabs.
	 */
	private int detailPage = 0;
	/**
	 * Scroll gate: after a page is appended it is false, the next onScroll only sets it back to
	 * true, and only a later call can start mThread.
	 */
	private boolean loadMore = true;
	/**
	 * Advanced by pageSize for each appended page and only logged.
	 */
	private int startIndex = 1;
	private Thread mThread;

	/**
	 * Footer with the progress bar, added once by addProgressBar and removed once every row is
	 * loaded.
	 */
	private LinearLayout progressBarView = null;
	/**
	 * Makes onScroll skip its first call, which arrives when the list is first laid out.
	 */
	private boolean firstLoad = true;
	/**
	 * Non-null until the no-more-data toast has been shown; it is then set to null so the toast
	 * appears only once.
	 */
	private String loadFinshed = "没有更多数据！";
	private Thread fleaThread;
	private EditText keyWordsText;
	/**
	 * First visible position, restored with setSelection after an append so the list stays where
	 * the user was.
	 */
	private int firstitem;
	/**
	 * After message 1 sets this, onScroll stops copying firstVisibleItem into firstitem, and
	 * mThread sets firstitem instead.
	 */
	private boolean isFresh = false;
	private RadioGroup rGroup;
	private FleaListAdapter fleaListAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.flea_tab);
		common = new Common(FleaActivity.this);
		common.onload("tsjy");

		viewStub[0] = (ViewStub) findViewById(viewStubIds[0]);
		viewStub[1] = (ViewStub) findViewById(viewStubIds[1]);
		rGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		searchlist = new ArrayList<HashMap<String, String>>();
		gestureDetector = new GestureDetector(this, gestureListener);
		// An intent value "state" equal to "1" opens the list tab; any other value opens the form.
		if (common.getIntent("state").equals("1")) {
			this.leftMove();
		} else {
			this.rightMove();
		}
	}

	private void addProgressBar() {
		// The null check keeps the footer, adapter and scroll listener from being attached more
		// than once.
		if (progressBarView == null) {
			progressBarView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.progress_bar, null);
			// The footer is added before setAdapter, which older ListView versions require.
			flea_list.addFooterView(progressBarView);
			flea_list.setAdapter(fleaListAdapter);
			flea_list.setOnScrollListener(new ListScrollListener());
			flea_list.setTextFilterEnabled(true);
		}
	}

	private GestureDetector gestureDetector; // 滑动事件
	// 手势触发的方法定义
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Example: a fling from x=300 to x=100 with little vertical travel gives dX=-200 and
			// opens the list; a move of 10 pixels or less does nothing.
			float dX = e2.getX() - e1.getX();
			float dY = e2.getY() - e1.getY();
			// 如果垂直移动大于水平移动，则为正常的移动，不切换tabitem//或在详情列表时不做滑动处理
			if (Math.abs(dY) > Math.abs(dX) || detailPage == 1) {
			} else if (dX > 10) {
				// 向左 切换tab
				rightMove();
			} else if (dX < -10) {
				// 向右 切换tab
				leftMove();
			}
			return true;
		}

	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before any child view does, and its result is ignored, so
		// child views still receive the event.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// 当键盘弹起时触发键盘消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Only a press that reaches the activity, and that no view consumed, hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			// getCurrentFocus is null when no view has focus, so both checks guard the hide call.
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Resets to page 1 and starts the fetch on fleaThread, so a new query always starts from the
	 * first page.
	 */
	private void reloadFleaList() {
		this.page = 1;
		fleaThread = new Thread(new Runnable() {
			public void run() {
				// 获取跳蚤列表
				getFleaList();
				// Message 2 is sent even when the fetch failed; searchlist is then empty and
				// bindFleaList shows the placeholder row.
				Message message = new Message();
				message.what = 2;
				myHandler.sendMessage(message);
			}
		});
		// getFleaList runs on fleaThread; message 2 binds the rows on the main thread after the
		// fetch.
		fleaThread.start();
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 carries the next page, which is appended here. loadMore is cleared so the
			// next onScroll only re-arms it instead of starting another load.
			if (msg.what == 1) {
				// obj is null or empty when loadMoreData failed, and then nothing is appended.
				if (msg.obj != null) {
					for (HashMap<String, String> map : (ArrayList<HashMap<String, String>>) msg.obj) {
						searchlist.add(map);
					}
				}
				startIndex = startIndex + pageSize;
				Log.v("startindex", startIndex + "");
				mThread.interrupt();
				loadMore = false;
				isFresh = true;
				fleaListAdapter.notifyDataSetChanged(); // 刷新本次加载的数据
				loadMore = false;
				// Restores the saved first visible row half a second after the refresh.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						flea_list.setSelection(firstitem);
						System.out.println(">>>>>selecttion(firstitem):"
								+ firstitem);
					}
				}, 500);
			} else if (msg.what == 2) {
				// 绑定数据到ListView
				bindFleaList();
				fleaThread.interrupt();
				System.out.println(">>>>>>suggestListThread is stopping");
			}
		}
	};

	// 返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys and menus are handled by common.
		return common.onKeyDown(keyCode, event, null);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return common.onOptionsItemSelected(item);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return common.onCreateOptionsMenu(menu);
	}

	class TabBtnClickListener implements View.OnClickListener {// 切换标签页
		public void onClick(View v) {
			// The form button opens the form; any other id opens the list.
			if (v.getId() == tabBtnIds[0]) {
				rightMove();
			} else {
				leftMove();
			}
		}
	}

	private void rightMove() {
		this.state = 0;
		// tabBtnClick shows the stub for state and gives the value stored in page.
		this.page = common.tabBtnClick(viewStub, tabBtnIds, state,
				new TabBtnClickListener());

		// findViewById returns null for views in a ViewStub that has not been inflated, which is
		// why the button is null-checked.
		flea_name = (EditText) FleaActivity.this.findViewById(R.id.flea_name);
		flea_price = (EditText) FleaActivity.this.findViewById(R.id.flea_price);
		flea_contactor = (EditText) FleaActivity.this
				.findViewById(R.id.flea_contactor);
		content = (EditText) FleaActivity.this.findViewById(R.id.content);
		flea_nb = (EditText) FleaActivity.this.findViewById(R.id.flea_nb);
		flea_qq = (EditText) FleaActivity.this.findViewById(R.id.flea_qq);
		Button addMessage = (Button) findViewById(R.id.add_message_btn);
		if (addMessage != null) {
			addMessage.setOnClickListener(new addMessageListener());
		}

	}

	class addMessageListener implements View.OnClickListener {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) FleaActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			// Passing the window token of flea_name hides the keyboard no matter which field has
			// focus.
			imm.hideSoftInputFromWindow(flea_name.getWindowToken(), 0);
			String checkedType = "";
			rGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
			if (rGroup != null) {
				// If several buttons are checked the last one wins; if none is, checkedType stays
				// empty and the blank_type toast is shown.
				for (int i = 0; i < rGroup.getChildCount(); i++) {
					RadioButton rd = (RadioButton) rGroup.getChildAt(i);
					if (rd.isChecked()) {
						checkedType = rd.getText().toString();
					}
				}
				Traffic traffic = new Traffic(FleaActivity.this);
				DealData dealData = new DealData();

				ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
				Map<String, String> params = new HashMap<String, String>();
				String s_title = flea_name.getText().toString().trim();
				String s_type = checkedType;
				String s_price = flea_price.getText().toString().trim();
				String s_contactor = flea_contactor.getText().toString().trim();
				String s_content = content.getText().toString().trim();
				String s_phone = flea_nb.getText().toString().trim();
				String s_qqNo = flea_qq.getText().toString().trim();
				// Checks run in the order title, content, type, contactor, price, phone, qq, and
				// only the first empty field is reported; for example an empty title and empty
				// phone show only blank_fleaname.
				if (s_title.length() <= 0) {
					Toast.makeText(FleaActivity.this,
							FleaActivity.this.getResources().getString(
									R.string.blank_fleaname), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (s_content.length() <= 0) {
					Toast.makeText(FleaActivity.this,
							FleaActivity.this.getResources().getString(
									R.string.blank_content), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (s_type.length() <= 0) {
					Toast.makeText(FleaActivity.this,
							FleaActivity.this.getResources().getString(
									R.string.blank_type), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (s_contactor.length() <= 0) {
					Toast.makeText(FleaActivity.this,
							FleaActivity.this.getResources().getString(
									R.string.blank_contactor),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (s_price.length() <= 0) {
					Toast.makeText(FleaActivity.this,
							FleaActivity.this.getResources().getString(
									R.string.blank_price), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (s_phone.length() <= 0) {
					Toast.makeText(FleaActivity.this,
							FleaActivity.this.getResources().getString(
									R.string.blank_phone), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (s_qqNo.length() <= 0) {
					Toast.makeText(FleaActivity.this,
							FleaActivity.this.getResources().getString(
									R.string.blank_qq), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				params.put("username", s_contactor);
				params.put("type", s_type);
				params.put("tel", s_phone);
				params.put("qq", s_qqNo);
				params.put("description", s_content);
				params.put("price", s_price);
				params.put("title", s_title);
				// The single map of form values is serialized as a one-element list.
				arrayList.add(params);
				String data = dealData.toJson(arrayList);
				try {
					// The call returns the server's answer as a string, so the click handler waits
					// for it.
					String result = traffic.getJsonByPostTagData("addFlea", data);
					// Any answer other than the success text becomes an exception, so it reaches
					// the same catch as a network error.
					if (!dealData.getResult(result).equals("成功")) {
						throw new Exception("addFlea: " + result);
					}
					Toast.makeText(
							FleaActivity.this,
							FleaActivity.this.getResources().getString(
									R.string.add_message_success),
							Toast.LENGTH_SHORT).show();
					// On success the list tab opens. If the post fails, the user is told and the
					// form stays.
					leftMove();
				} catch (Exception e) {
					System.out
							.println("FleaActivity:addMessageListener抛出异常：");
					e.printStackTrace();
					Toast.makeText(FleaActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Shows the list (state 1) and refreshes it through reloadFleaList when fleaThread is not alive.
	 */
	private void leftMove() {
		this.state = 1;
		this.page = common.tabBtnClick(viewStub, tabBtnIds, state,
				new TabBtnClickListener());
		if (fleaThread == null || (!fleaThread.isAlive())) {
			this.reloadFleaList();
		}

		Button btn_fleaquery = (Button) FleaActivity.this
				.findViewById(R.id.btn_fleaquery);
		if (btn_fleaquery != null) {
			btn_fleaquery.setOnClickListener(new selectListener());
		}
		// A fresh adapter over searchlist is built each time, but addProgressBar attaches it to
		// the list only the first time.
		fleaListAdapter = new FleaListAdapter(FleaActivity.this, searchlist);
		flea_list = (ListView) findViewById(R.id.lv_flealist);
		flea_list.setOnItemClickListener(new ItemClickListener());
		addProgressBar();
	}

	class selectListener implements View.OnClickListener {

		public void onClick(View v) {
			// Runs the query again with the current keyword, starting from page 1.
			reloadFleaList(); // 重新查询跳蚤列表
			InputMethodManager imm = (InputMethodManager) FleaActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keyWordsText.getWindowToken(), 0);// 隐藏软键盘
		}

	}

	/**
	 * 获取数据
	 */
	protected ArrayList<HashMap<String, String>> getFleaList() {
		ArrayList<HashMap<String, String>> arrayListReturn = new ArrayList<HashMap<String, String>>();
		DealData dealData = new DealData();
		Traffic traffic = new Traffic(this);
		// The query is built and sent only when the list view is present in the current layout.
		flea_list = (ListView) findViewById(R.id.lv_flealist);
		if (flea_list != null) {
			System.out.println("flea_list不为空");
			// Reset on each query, so an empty keyword clears any earlier filter.
			strjsonWhere = "";
			keyWordsText = (EditText) findViewById(R.id.etxt_findwhere);
			if (keyWordsText != null) {
				String keytitle = keyWordsText.getText().toString();
				if (!keytitle.equals("")) {
					// 转义关键字中的反斜杠和引号，避免破坏JSON
					String escapedKeytitle = keytitle.replace("\\", "\\\\")
							.replace("\"", "\\\"");
					// Example: keyword a"b is escaped to a\"b, giving
					// ,"where":{"keytitle":"a\"b"}.
					strjsonWhere = ",\"where\":{\"keytitle\":\"" + escapedKeytitle
							+ "\"}";
				}
			}
			// Example with page 1 and no keyword:
			// {"tag":"getFlea","data":{"pageSize":"10","page":"1"}}.
			String strparam = "{\"tag\":\"getFlea\",\"data\":{\"pageSize\":\""
					+ pageSize + "\",\"page\":\"" + page + "\""
					+ strjsonWhere + "}}";
			String returnStr = "";
			try {
				returnStr = traffic.getJsonByPost(strparam);
				arrayListReturn = dealData.toList(returnStr);
			} catch (Exception e) {
				System.out.println("FleaActivity::getFleaList()抛出异常：");
				e.printStackTrace();
			}
			// pageCount is read even when the request failed.
			pageCount = dealData.getCountAll();
		}
		// searchlist becomes a new list, so an adapter built earlier still refers to the old one;
		// bindFleaList therefore builds a new adapter.
		searchlist = arrayListReturn;
		return arrayListReturn;
	}

	private void bindFleaList() {
		// With no rows, a placeholder row is added to searchlist and shown through the null_page
		// layout instead of the flea adapter.
		if (searchlist.isEmpty()) {
			HashMap<String, String> placeholder = new HashMap<String, String>();
			placeholder.put("title", "亲，没有您想要的数据!!!");
			searchlist.add(placeholder);
			SimpleAdapter sa = new SimpleAdapter(this, searchlist,
					R.layout.null_page, new String[] { "title" },
					new int[] { R.id.txt_null });
			flea_list.setAdapter(sa);
			System.out.println("bindfleaList:arrayListReturn为空");
		} else {
			fleaListAdapter = new FleaListAdapter(this, searchlist);
			System.out.println("*******>bindFleaList()<**************");
			System.out.println("*******正在输出fleaListAdapter>>>" + fleaListAdapter);
			flea_list.setAdapter(fleaListAdapter);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position >= searchlist.size()) {
				return; // 底部进度条
			}
			if (!moveState) {
				// Replaces the whole content view with the detail layout; the tabs are gone until
				// the activity is shown again.
				setContentView(R.layout.flea_detail);
				detailPage = 1;
				// A new common is made for the new layout.
				common = new Common(FleaActivity.this);
				common.onReBack(1);
				DealData dealData = new DealData();
				Traffic traffic = new Traffic(FleaActivity.this);
				ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
				Map<String, String> params = new HashMap<String, String>();
				// The click position indexes searchlist directly; a tap past its end, on the footer,
				// was ignored above.
				HashMap<String, String> message = getItemDetail(position);
				TextView name = (TextView) findViewById(R.id.txt_title);
				TextView time = (TextView) findViewById(R.id.txt_addtime);
				TextView type = (TextView) findViewById(R.id.txt_type_details);
				TextView price = (TextView) findViewById(R.id.txt_price_details);
				TextView contactor = (TextView) findViewById(R.id.txt_contactor_details);
				TextView phone = (TextView) findViewById(R.id.txt_phone_details);
				TextView qq = (TextView) findViewById(R.id.txt_qq_details);
				TextView description = (TextView) findViewById(R.id.txt_description_details);
				// Example: id 42 gives {"tag":"getFlea","data":{"where":{"id":"42"}}}.
				String strparamFlea = "{\"tag\":\"getFlea\",\"data\":{\"where\":{\"id\":\""
						+ message.get("id") + "\"" + "}}}"; // 根据跳蚤的id查询详情
				// The answer arrives in getJson, which fills the detail views.
				traffic.loadJson(strparamFlea, new Traffic.JsonCallback() {
					public void getJson(String returnStr) {
						ArrayList<HashMap<String, String>> messageDetail = null;
						try {
							messageDetail = dealData.toList(returnStr);
						} catch (Exception e) {

							System.out
									.println("FleaActivity::ItemClickListener抛出异常：");
							e.printStackTrace();
						}
						if (messageDetail != null) {
							// Each returned row overwrites the same views, so with several rows
							// the last one is shown.
							for (HashMap<String, String> map : messageDetail) {
								try {
									name.setText(map.get("title"));
									time.setText(map.get("addtime"));
									type.setText(map.get("type"));
									price.setText(map.get("price"));
									contactor.setText(map.get("name"));
									description.setText(map.get("description"));
									phone.setText(map.get("tel"));
									qq.setText(map.get("qq"));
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
	 * 加载更多数据时程序处理
	 */
	private ArrayList<HashMap<String, String>> loadMoreData() {
		ArrayList<HashMap<String, String>> arrayListReturn = null;
		DealData dealData = new DealData();
		Traffic traffic = new Traffic(this);

		ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
		Map<String, String> params = new HashMap<String, String>();
		// page moves forward before the request and moves back when no rows come.
		this.page++;
		params.put("pageSize", String.valueOf(pageSize));
		params.put("page", String.valueOf(this.page));
		arrayListParam.add(params);
		String data = dealData.toJson(arrayListParam);
		// Drops the last character of the serialized params, appends strjsonWhere and closes with
		// a brace, so later pages use the same keyword filter as the first.
		data = data.substring(0, data.length() - 1) + strjsonWhere + "}";
		try {
			String json;
			json = traffic.getJsonByPostTagData("getFlea", data);
			arrayListReturn = dealData.toList(json);
		} catch (Exception e) {
			System.out.println("FleaActivity::suggestList()抛出异常：");
			e.printStackTrace();
		}
		// A failed request brings no rows: the page is asked for again at the next load.
		if (arrayListReturn == null || arrayListReturn.isEmpty()) {
			this.page--;
		}

		return arrayListReturn; // 由消息1在主线程加入searchlist
	}

	/**
	 * 根据位置获取跳蚤消息
	 */
	private HashMap<String, String> getItemDetail(int i) {
		HashMap<String, String> hashmap = null;
		try {
			// An index outside searchlist is caught and null is returned.
			hashmap = searchlist.get(i);
			String title = hashmap.get("title");
			String addTime = hashmap.get("addtime");
			String type = hashmap.get("type");
			String price = hashmap.get("price");
			String name = hashmap.get("name");
			String description = hashmap.get("description");
			String tel = hashmap.get("tel");
			String qq = hashmap.get("qq");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return hashmap;
	}

	/*
	 * 实现监移动事件接口
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, final int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			System.out.println("firstvisibleitem:" + firstVisibleItem);
			System.out.println("visibleItemCount:" + visibleItemCount);
			System.out.println("totalItemCount:" + totalItemCount);
			System.out.println(">>>>>>>loadMore:" + loadMore);
			// totalItemCount includes the footer: with 10 rows plus the footer it is 11, and
			// first=5 with visible=6 gives 11, so the end is reached.
			final int lastInScreen = firstVisibleItem + visibleItemCount; // 在屏幕滚动的过程中，记录下最后一个完整显示的item

			if (isFresh) {// 判断list可视化位置
				isFresh = true;
			} else {
				firstitem = firstVisibleItem;
			}

			// At most one branch runs per call, in this order: the first call, first page still
			// loading, everything loaded, re-arming loadMore, then starting the next page.
			if (firstLoad) {// 当第一个加载时程序不做错误处理
				firstLoad = false;
			} else if (fleaThread.isAlive()) {// 第一页尚在加载，searchlist与pageCount未更新
			} else if (searchlist.size() >= pageCount) {// 判断所有数据是否已经加载完毕
				try {
					flea_list.removeFooterView(progressBarView); // 移除底部布局
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loadFinshed != null) {
					Toast.makeText(FleaActivity.this, "没有更多数据!",
							Toast.LENGTH_SHORT).show();
					loadFinshed = null;
				}
			} else if (!loadMore) {
				loadMore = true;
				System.out.println(">>>>>>>loadMore == false is runing");
			} else if (lastInScreen >= totalItemCount
					&& (mThread == null || mThread.isAlive() == false)) {
				mThread = new Thread() {
					public void run() {
						super.run();
						// 查询下一页数据
						ArrayList<HashMap<String, String>> rows = loadMoreData();
						loadMore = false;
						System.out.println("searchlist.size():"
								+ searchlist.size());
						System.out.println("searchlist:"
								+ String.valueOf(searchlist));
						// Keeps the first visible position from the scroll call that started this
						// load.
						firstitem = firstVisibleItem;
						Message msg = new Message();
						msg.what = 1;// 通知刷新列表
						msg.obj = rows;
						myHandler.sendMessage(msg);
					}
				};
				// loadMoreData runs on mThread; onScroll returns at once and message 1 refreshes
				// the list when the page is in.
				mThread.start();
			}
		}
	}
}
