/*
 * Drives the app's home screen. onCreate may first run the update check, then loads a page of
 * banners and the newest announcement from the server, and wires each navigation button to its
 * screen. Banner pictures load one by one, and each loaded picture adds a page to the ViewPager
 * through SlideImageAdapter. Once two pictures exist, a Timer posts message 200 to homeHandler
 * every 3000 ms to advance the page and the dot indicator. Tapping the announcement swaps in the
 * announce layout and reruns ann() with the stored annId to show that item in full, while myState
 * records which layout is showing for the back key.
 */
package velrazo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import velrazo.common.DbOptService;
import velrazo.common.MyApplication;
import velrazo.common.SlideImageLayout;
import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

@SuppressLint("HandlerLeak")
public class MainActivity extends InstrumentedActivity {
	private Button btn_msg;
	private ArrayList<View> mImagePageViewList = null;// 图片资源文件(用放入轮播图片)
	private boolean slidedState = false;// 是否开启轮播状态
	private ViewPager mViewPager = null;
	private SlideImageLayout mSlideLayout = null;// 轮播图布局类
	/**
	 * Starts at -1 so the first timer tick moves to page 0; it only grows, and homeHandler reduces
	 * it modulo circleImageLength.
	 */
	private int count = -1;// 轮播图UI更新基数

	ArrayList<HashMap<String, String>> annlist = null;// 公告列表
	ArrayList<HashMap<String, String>> bannerlist = null;// 轮播图

	private SlideImageAdapter mAdapter;// 轮播适配器

	/**
	 * Empty until the first announcement reply supplies an id; after that, ann() asks for that
	 * single item instead of the latest one.
	 */
	private String annId = "";// 公告ID

	Button btn_find = null;// 寻找失物
	Button btn_myrepairs = null;// 我的报修
	Button btn_thank = null;

	// 当前所处页面状态
	private String myState = "main";
	// 公告板块
	LinearLayout announce = null;

	
	private Timer mTimer;// 计时器
	private Astake astake;// 后台计数任务，onDestroy时取消

	// 启动图片资源文件
	private Integer[] mImageIds = new Integer[] { R.drawable.one,
			R.drawable.two, R.drawable.three };

	// 公告标题
	private TextView ann_title = null;
	// 公告内容
	private TextView ann_content = null;

	// 导航按钮
	private Button btn_add = null;// 加入我们
	private Button btn_notice = null;// 社区公告
	private Button btn_rules = null;// 社区规约
	private Button btn_flea = null;// 社区跳蚤市场

	// 精彩洛电按钮
	private Button btn_introduce = null;// 洛电简介
	private Button btn_dynamic = null;// 洛电动态
	private Button btn_live = null;// 风情万种
	private Button btn_guide = null;// 洛电导航
	private Button btn_culture = null;// 文化活动

	// Activity
	private Activity mActivity = this;
	// Common 类：通用部分方法存筹
	private Common common = new Common(this);
	// 图片加载类
	private AsyncImageLoader asyncImageLoader = null;

	// 轮播图数
	private int circleImageLength = 0;
	// 动态滑动当前页面索引
	private int newsPageIdx = 1;
	// 动态滑动最大记录条数
	private int newsPageSize = 3;

	// 轮播图像UI更新处理器
	private Handler homeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				count++;
				// Example with three loaded pictures: count goes 0,1,2,3,4 and current goes
				// 0,1,2,0,1, so the carousel wraps; slided() is only started once
				// circleImageLength is above 1, so the modulo never sees zero.
				int current = count % circleImageLength;
				mViewPager.setCurrentItem(current);// 移动viewpager的当前页面
				mSlideLayout.setPageIndex(current);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This call runs on the Common built at field initialisation; init() then replaces common
		// with a new instance built from mActivity.
		common.syActivity(null);
		checkUpdate();
		init();

	}

	
	public void init() {

		mActivity = this;
		common = new Common(mActivity);
		common.onload("sy");

		//社区公告
		btn_notice = (Button) mActivity.findViewById(R.id.btn_notice);
		btn_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("btn", "d");
				intent.setClass(MainActivity.this, NoticeActivity.class);
				startActivity(intent);
			}
		});
		//社区公约
		btn_rules = (Button) mActivity.findViewById(R.id.btn_rules);
		btn_rules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, RegularoActivity.class);
				startActivity(intent);
			}
		});
		//社区跳蚤市场
		btn_flea = (Button) mActivity.findViewById(R.id.btn_flea);
		btn_flea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, FleaActivity.class);
				startActivity(intent);
			}
		});
		//寻找失物
		btn_find = (Button) mActivity.findViewById(R.id.btn_find);
		btn_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, FindLostActivity.class);
				startActivity(intent);
			}
		});
		//我的报修
		btn_myrepairs = (Button) mActivity.findViewById(R.id.btn_myrepairs);
		btn_myrepairs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MaintainActivity.class);
				startActivity(intent);
			}
		});

		//加入我们
		btn_add = (Button) mActivity.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, JoinUsActivity.class);
				startActivity(intent);
			}
		});

		//洛电简介
		btn_introduce = (Button) mActivity.findViewById(R.id.btn_introduce);
		btn_introduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, IntroduceActivity.class);
				startActivity(intent);
			}
		});
		//洛电动态
		btn_dynamic = (Button) mActivity.findViewById(R.id.btn_dynamic);
		btn_dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("btn", "d");
				// The four list buttons all open ShowListActivity and differ only in the btn extra
				// they pass: d, l, g or c.
				intent.setClass(MainActivity.this, ShowListActivity.class);
				startActivity(intent);
			}
		});
		//风情万种
		btn_live = (Button) mActivity.findViewById(R.id.btn_live);
		btn_live.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("btn", "l");
				intent.setClass(MainActivity.this, ShowListActivity.class);
				startActivity(intent);
			}
		});
		//社区导航
		btn_guide = (Button) mActivity.findViewById(R.id.btn_guide);
		btn_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("btn", "g");
				intent.setClass(MainActivity.this, ShowListActivity.class);
				startActivity(intent);
			}
		});
		//文化活动
		btn_culture = (Button) mActivity.findViewById(R.id.btn_culture);
		btn_culture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("btn", "c");
				intent.setClass(MainActivity.this, ShowListActivity.class);
				startActivity(intent);
			}
		});
		//意见建议
		btn_msg = (Button) mActivity.findViewById(R.id.btn_msg);
		btn_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SuggestActivity.class);
				startActivity(intent);
			}
		});
		//感谢
		btn_thank = (Button) mActivity.findViewById(R.id.btn_thank);
		btn_thank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ThankActivity.class);
				startActivity(intent);
			}
		});
		// 声明底层数据库
		new DbOptService(mActivity);
		// 极光推送调试模式
		JPushInterface.setDebugMode(true);
		// 启动 JPush服务
		JPushInterface.init(this);
		// ShareSDK初始化
		ShareSDK.initSDK(this);
		// Astake steps an index through mImageIds every 3000 ms in the background until
		// interrupted; onDestroy cancels it.
		astake = new Astake();
		astake.execute();
	}

	/**
	 * Stops the carousel timer and the background task, which would otherwise outlive this
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		// astake is created in init during onCreate, so it exists here; cancel(true) interrupts
		// its sleep, which ends its endless loop through the InterruptedException catch.
		astake.cancel(true);
		super.onDestroy();
	}
	
	/**
	 * Works in two modes keyed on annId. With no id it asks for page 1 with pageSize 1, shows the
	 * title in ann_info on the home layout and stores the id. With an id it asks for that item by
	 * a where clause and fills ann_title and ann_content on the announce layout.
	 */
	public void ann() {
		try {
			DealData dealData = new DealData();
			String strJson = "";
			// The views are looked up on each call because the content view may have been swapped
			// to the announce layout; views missing from the current layout come back null, hence
			// the null checks in the callback.
			ann_title = (TextView) findViewById(R.id.ann_title);
			ann_content = (TextView) findViewById(R.id.ann_content);
			final TextView ann_info = (TextView) findViewById(R.id.ann_info);

			String tag = "getAnnounce";
			if (annId.equals("") || annId == null) {
				strJson = "{\"tag\":\"" + tag + "\" , \"data\":{ " + "\"page\":\"1\" , \"pageSize\":\"1\"" + "}}";
				Log.e("test", strJson);
			} else {
				// With annId 7 this sends {"tag":"getAnnounce","data":{"where":{"id":"7"}}}.
				strJson = "{\"tag\":\"" + tag + "\"" + ",\"data\":{\"where\":{\"id\":\"" + annId + "\"}}}";
			}
			Traffic traffic = new Traffic(this);
			traffic.loadJson(strJson, new Traffic.JsonCallback() {
				public void getJson(String returnStr) {
					annlist = dealData.toList(returnStr);
					if (annlist != null) {
						// 只处理第一条公告
						for (HashMap<String, String> map : annlist) {
							if (map.containsKey("title")) {
								String text = map.get("title");
								// On the first reply annId is still empty, so this branch stores
								// the id that the announce click later relies on.
								if (annId.equals("") || annId == null) {
									if (ann_info != null) {
										ann_info.setText(text);
									}
									annId = map.get("id");
								} else {
									if (ann_title != null) {
										ann_title.setText(text);
										if (map.get("content") != null) {
											ann_content.setText(Html.fromHtml(map.get("content")));
										}
									}
								}
							}
							// The click listener is attached after the first row in either mode,
							// and the break below keeps any later rows from being read.
							announce = (LinearLayout) mActivity.findViewById(R.id.announce);
							if (announce != null) {
								announce.setOnClickListener(new AnnounceClickListener());
							}
							break;
						}
					}
				}
			});
		} catch (Exception e1) {
			System.out.println("Main=>>ann()处抛出异常：");
			e1.printStackTrace();
		}
	}
	
	/**
	 * slidedState ensures only one TimerTask is ever scheduled. It fires at once and then every
	 * 3000 ms until onDestroy cancels it. The timer thread only posts message 200, so the page
	 * change runs on the thread that owns homeHandler.
	 */
	private void slided() {
		if (slidedState == false) {
			slidedState = true;
			System.out.println("slided()");
			if (mTimer == null) {
				mTimer = new Timer();
			}
			if (mTimer != null) {
				mTimer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						homeHandler.sendEmptyMessage(200);
					}
				}, 0, 3000);
			}
		}
	}
	
	/**
	 * Requests one page of banners; with newsPageIdx 1 and newsPageSize 3 the body is
	 * {"tag":"getBannerList" , "data":{ "page":"1" , "pageSize":"3"}}, and the reply list goes
	 * straight to bandList.
	 */
	public void getBannerList() {
		String strJson = "";
		String tag = "getBannerList";

		strJson = "{\"tag\":\"" + tag + "\" , \"data\":{ " + "\"page\":\"" + newsPageIdx + "\" , \"pageSize\":\""
				+ newsPageSize + "\"}}";
		try {
			Traffic traffic = new Traffic(this, strJson);
			traffic.loadJson(new Traffic.JsonCallback() {
				public void getJson(String returnStr) {
					DealData dealData = new DealData();
					bannerlist = dealData.toList(returnStr);
					bandList(bannerlist);
				}

			});

		} catch (Exception e) {
			System.out.println("ShowListActivity=>>getList()处抛出异常：");
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts one image load per banner and builds the carousel as pictures arrive, so pages are
	 * added in arrival order while n keeps each banner's position in the reply. mSlideLayout is
	 * only built while no picture has loaded yet.
	 */
	private void bandList(ArrayList<HashMap<String, String>> newsList) {
		try {
			asyncImageLoader = new AsyncImageLoader();

			System.out.println("bandList():");
			mImagePageViewList = new ArrayList<View>();
			mViewPager = (ViewPager) findViewById(R.id.image_slide_page);
			if (mViewPager != null) {
				System.out.println("mViewPager不为空");
				if (circleImageLength == 0) {
					mSlideLayout = new SlideImageLayout(this);
				}
				int i = -1;
				// A null list from toList throws here when iterated, and the catch below takes it,
				// leaving the carousel empty.
				for (final HashMap<String, String> banner : newsList) {
					i++;
					final int n = i;
					final String id = banner.get("id");
					String tag_sl = "banner_" + id;
					asyncImageLoader.loadDrawable(banner.get("imgurls"), tag_sl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable) {
							if (imageDrawable != null) {
								// circleImageLength counts loaded pictures but stops at
								// newsPageSize, the size of one banner page; a null picture adds
								// nothing.
								if ((circleImageLength >= 0) && (circleImageLength < newsPageSize)) {
									circleImageLength++;
								}
								System.out.println(
										"circleImageLength:" + circleImageLength + "newsPageSize:" + newsPageSize);
								mSlideLayout.setCircleImageLayout(circleImageLength);

								View view = mSlideLayout.getSlideImageLayoutByDrawable(imageDrawable, n, id);
								mViewPager.setBackgroundDrawable(null);
								mImagePageViewList.add(view);
								mSlideLayout.getCircleImageLayout(mImagePageViewList.size() - 1);
								// The first picture only creates and sets the adapter. Later
								// pictures refresh it, and from two pictures on they call
								// slided(), which ignores repeat calls.
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
									// 实现图片轮播效果
									if (circleImageLength > 1) {
										slided();
									}
								} else {
									mAdapter = new SlideImageAdapter();
									mViewPager.setAdapter(mAdapter);
									mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
								}
							}
						}
					});

				}
				System.out.println("bandList():end");
			}
		} catch (Exception e) {
			System.out.println("bandList():出错");
			e.printStackTrace();
		}
	}
	

	/**
	 * updateState lives on the application object and only becomes 1 when an update callback gets
	 * a non-null path, so until then each creation runs the check again. Banners and the
	 * announcement load inside that callback, or at once when updateState is already set.
	 */
	private void checkUpdate() {
		int updateState = MyApplication.getInstance().updateState;
		// 如果未更新则更新修改值
		if (updateState == 0) {
			try {
				UpdateActivity manager = new UpdateActivity(this);
				// 参数一：更新状态，参数二：更新后回调
				manager.update(updateState, new UpdateActivity.UpdateCallback() {
					public void getXmlPath(String mypath) {
						if (mypath != null) {
							getBannerList();
							ann();
							MyApplication.getInstance().updateState = 1;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			getBannerList();
			ann();
		}
	}

	
	/**
	 * On the home layout the back key asks for confirmation, and confirming opens the launcher
	 * home screen, stops ShareSDK and ends the process. On the announce layout it starts a fresh
	 * MainActivity instead. Both paths return true so the default back handling never runs; other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myState.equals("main")) {
				new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent home = new Intent(Intent.ACTION_MAIN);
						home.addCategory(Intent.CATEGORY_HOME);
						home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MainActivity.this.startActivity(home);
						ShareSDK.stopSDK(MainActivity.this);
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(mActivity, mActivity.getClass());
				mActivity.startActivity(intent);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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
	 * 公告点击事件监听类
	 */
	private class AnnounceClickListener implements View.OnClickListener {

		/**
		 * A new Common sets up the announce layout's header, and myState makes the back key
		 * restart the home screen. ann() then runs again with annId set to fill in the full
		 * announcement.
		 */
		public void onClick(View v) {
			setContentView(R.layout.announce);
			common = new Common(MainActivity.this);
			common.onReBack(0);
			myState = "gonggao";
			ann();
		}
	}

	class Astake extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				int i = 0;
				while (true) {
					// i runs 0,1,2 with a 3000 ms sleep before each publish, then resets to 0
					// without sleeping, so three images give three publishes every nine seconds.
					if (i < mImageIds.length) {
						Thread.sleep(3000);
						publishProgress(i);
						i++;
					} else {
						i = 0;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Keeps the dot indicator in step with swipes; count is not changed, so the next timer tick
	 * still moves on from its own position.
	 */
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int index) {
			mSlideLayout.setPageIndex(index);
		}
	}

	/**
	 * 图片轮播的适配器
	 */
	private class SlideImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count follows the list, which grows as pictures load; notifyDataSetChanged
			// in bandList tells the pager about new entries.
			return mImagePageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImagePageViewList.get(position));
		}

		/**
		 * The stored view itself is returned as the page key, which is why isViewFromObject
		 * compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImagePageViewList.get(position));
			return mImagePageViewList.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

}
