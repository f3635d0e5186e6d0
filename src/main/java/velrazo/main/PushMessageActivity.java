/*
 * Shows a push notification's detail. onCreate reads the notification title and alert text from
 * the launching intent's extras, using the JPushInterface keys, and puts them in two text views.
 * Key and menu events go to Common.
 */
package velrazo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息的详细页面
 * 
 */
public class PushMessageActivity extends Activity {

	/**
	 * Set in onCreate and used by the key and menu handlers.
	 */
	private Common common = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		common = new Common(this);
		common.onload("noDialog");

		String title = null;
		String content = null;

		TextView message_title = (TextView) findViewById(R.id.message_title);
		TextView message_content = (TextView) findViewById(R.id.message_content);

		Intent intent = getIntent();

		// With no intent, title and content stay null, and the text views are given null text.
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			title = bundle
					.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// The alert key carries the message body shown below the title.
			content = bundle.getString(JPushInterface.EXTRA_ALERT);
		}

		message_title.setText(title);
		message_content.setText(content);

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

}
