/*
 * Binds seven buttons on the settings layout. Five start other activities: TwoDimensionActivity,
 * LocationOverlayDemo, CollectActivity, SuggestActivity and AboutUsActivity. One runs an update
 * check through UpdateActivity, and one clears stored data through DbOptService and reports the
 * outcome in a toast. Key and menu events are delegated to a Common created in onCreate.
 */
package velrazo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import velrazo.common.DbOptService;
import velrazo.map.LocationOverlayDemo;

/**
 * 本应用程序设置活动窗体
 */
public class SystemActivity extends Activity {
	/** 对SQLite增删改查的实例引用 */
	private DbOptService dbOptService;
	/** 公共方法类 */
	private Common common = null;
	/** 检查更新按钮 */
	private Button btn_update = null;
	/** 我的收藏按钮 */
	private Button btn_mycollect = null;
	/** 缓存清理按钮 */
	private Button btn_cache = null;
	/** 关于我们按钮 */
	private Button btn_about_us = null;
	/** 二维码扫描按钮 */
	private Button btn_twodimension = null;
	/** 地图按钮 */
	private Button btn_map = null;
	/** 意见反馈按钮 */
	private Button btn_feedback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		common = new Common(SystemActivity.this);
		common.onload("gdgn");
		// Each findViewById result is used without a null check, so every button id must exist in
		// the settings layout.
		btn_cache = (Button) findViewById(R.id.btn_cache);
		btn_cache.setOnClickListener(new cacheLister());
		btn_twodimension = (Button) findViewById(R.id.btn_twodimension);
		btn_twodimension.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SystemActivity.this,
						TwoDimensionActivity.class);
				startActivity(intent);
			}
		});
		btn_map = (Button) findViewById(R.id.btn_map);
		btn_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SystemActivity.this,
						LocationOverlayDemo.class);
				startActivity(intent);
			}
		});
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		btn_mycollect = (Button) findViewById(R.id.btn_mycollect);
		btn_mycollect.setOnClickListener(new mycollectLister());
		btn_about_us = (Button) findViewById(R.id.btn_about);
		btn_about_us.setOnClickListener(new aboutUsListener());
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(new feedbackLister());
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// Each click builds a new UpdateActivity around this activity and calls update with 1 and
		// null.
		new UpdateActivity(SystemActivity.this).update(1,null);
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses and both menu callbacks go to the Common instance from onCreate, passing
		// null as the third key argument.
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

	/**
	 * 我的收藏动作事件
	 */
	private class mycollectLister implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SystemActivity.this, CollectActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 意见反馈动作事件
	 */
	private class feedbackLister implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// No extras are added, so SuggestActivity reads no "state" of "1" and opens on its
			// form tab.
			intent.setClass(SystemActivity.this, SuggestActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 清除缓存数据
	 */
	private class cacheLister implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A new DbOptService is made on each click and stored in the field. The toast reads
			// "清除成功" or "清除失败" depending on what clean returns.
			dbOptService = new DbOptService(SystemActivity.this);
			String msg = "";
			// 连接数据库并删除若干数据
			if (dbOptService.clean()) {
				msg = "成功";
			} else {
				msg = "失败";
			}
			Toast.makeText(SystemActivity.this, "清除" + msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 监听点击显示关于我们信息
	 */
	private class aboutUsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SystemActivity.this, AboutUsActivity.class);
			startActivity(intent);
		}
	}
}
