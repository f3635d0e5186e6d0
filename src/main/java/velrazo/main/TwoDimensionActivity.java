/*
 * Shows the twodimension layout and passes setup, key presses and the options menu to Common.
 */
package velrazo.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * 本应用的二维码
 */
public class TwoDimensionActivity extends Activity {
	private Common common = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twodimension);
		// common must be created here, before any key or menu callback, because those callbacks
		// all use it.
		common = new Common(this);
		common.onload("noDialog");
		common.onReBack(-1);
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
}
