package velrazo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the share SDK's one-key share sheet: social platforms are not rebuilt, so the
 * title and text go to the system's share chooser (ACTION_SEND, text/plain).
 */
public class OnekeyShare {
	private String title;
	private String text;

	public OnekeyShare() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
