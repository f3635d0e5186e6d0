/*
 * Checks for a newer app version and installs it. update fetches version.xml through
 * DownLoadManager and compares its "version" value with the installed versionCode. When the
 * server's value is higher, the user is asked to confirm. A progress dialog is then shown while
 * update.apk downloads into the files directory on a worker thread, and the system installer is
 * opened. Though named like an activity, it is a helper bound to the Activity it is given, which
 * it uses for dialogs, resources and runOnUiThread.
 */
package velrazo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import velrazo.common.DownLoadManager;
import velrazo.common.ParseXml;

/**
 * 检查更新：下载version.xml，服务器版本较新时提示下载apk并安装
 */
public class UpdateActivity {
	/** version.xml下载结束后回调，失败时路径为null */
	public interface UpdateCallback {
		void getXmlPath(String mypath);
	}

	private Activity mActivity;
	private ParseXml parseXml;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * volatile because the cancel button writes it on the UI thread while the download loop reads
	 * it on the worker thread.
	 */
	private volatile boolean cancelUpdate = false;

	public UpdateActivity(Activity activity) {
		mActivity = activity;
		parseXml = new ParseXml(activity);
	}

	//本地version.xml路径
	public String getVersionXml() {
		return parseXml.getXmlPath();
	}

	/**
	 * updateState 1：没有新版本时提示；0：不提示
	 */
	public void update(final int updateState, final UpdateCallback cb) {
		// The caller's callback always hears the result first, null included; the version check
		// runs only when the file arrived.
		new DownLoadManager().DownLoad(parseXml.getConfigVersionUrl(), parseXml.getXmlPath(),
				new DownLoadManager.PathCallback() {
					public void getPath(String localPath) {
						if (cb != null)
							cb.getXmlPath(localPath);
						if (localPath != null)
							checkVersion(updateState, localPath);
					}
				});
	}

	//比较服务器版本与本应用versionCode
	private void checkVersion(int updateState, String xmlPath) {
		// If "version" is missing, getValueByPathAndKey returns null and trim throws. serverCode
		// then stays -1 against versionCode 0, so no update is offered.
		int serverCode = -1;
		int versionCode = 0;
		try {
			serverCode = Integer.parseInt(parseXml.getValueByPathAndKey(xmlPath, "version").trim());
			// If only this lookup fails, versionCode stays 0, and any positive server version is
			// offered as an update.
			versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, server 3 against installed 2 opens the dialog; 2 against 2 shows the "no
		// update" toast only when updateState is 1.
		if (serverCode > versionCode) {
			showNoticeDialog(parseXml.getValueByPathAndKey(xmlPath, "url"));
		} else if (updateState == 1) {
			Toast.makeText(mActivity, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	//提示有新版本
	private void showNoticeDialog(final String apkUrl) {
		new AlertDialog.Builder(mActivity).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(apkUrl);
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	//下载进度对话框
	private void showDownloadDialog(String apkUrl) {
		// mProgress and mDownloadDialog must be set before downloadApk starts, because the worker
		// thread uses both.
		View v = mActivity.getLayoutInflater().inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.soft_updating).setView(v)
				.setCancelable(false)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The loop checks the flag before each chunk, so it stops after at most
						// one more write; the partial file is then deleted.
						cancelUpdate = true;
					}
				}).show();
		downloadApk(apkUrl);
	}

	//在新线程中下载apk到files目录，完成后安装
	private void downloadApk(final String apkUrl) {
		new Thread(new Runnable() {
			public void run() {
				// A fixed name, so each download overwrites the one before.
				File apkFile = new File(mActivity.getFilesDir(), "update.apk");
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// This is -1 when the server sends no length, and progress then stays at 0.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0, len, last = -1;
					while (!cancelUpdate && (len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						// The long multiply keeps count * 100 from overflowing int past about 21
						// MB. For example, 5,000,000 of 20,000,000 bytes gives 25.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						// The UI is updated only when the whole percent changes, so there are at
						// most about 101 posts rather than one per 4 KB chunk.
						if (progress != last) {
							last = progress;
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									mProgress.setProgress(progress);
								}
							});
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					// A download cancelled after the last read still counts as not done.
					done = !cancelUpdate;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed or cancelled download leaves no partial apk behind.
				if (!done)
					apkFile.delete();
				final File apk = done ? apkFile : null;
				// Dismissal happens on the UI thread in every outcome, and the installer opens
				// only for a complete file.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mDownloadDialog.dismiss();
						if (apk != null)
							installApk(apk);
					}
				});
			}
		}).start();
	}

	//交给系统安装程序
	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed when the context is not an Activity; harmless when it is.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
