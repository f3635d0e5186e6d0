/*
 * Sends a request string as an HTTP POST body to the address that ParseXml reads from version.xml,
 * and returns the reply body as text. getJsonByPost blocks its caller until a worker thread has
 * finished the request. loadJson returns at once and later hands the reply to the callback through
 * a Handler on the calling thread. Every failure comes back as null, or as "" from
 * getJsonByPostTagDataMap, and never as an exception. The json given to the two-argument
 * constructor is the request that loadJson(callback) sends.
 */
package velrazo.datatraffic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import velrazo.common.ParseXml;

/**
 * 访问后台接口：把请求串 POST 到 version.xml 中 api 指定的地址，返回应答串
 */
public class Traffic {
	private Activity mActivity;
	/**
	 * Request sent by loadJson(JsonCallback); it stays null when the one-argument constructor is
	 * used.
	 */
	private String json;

	public interface JsonCallback {
		void getJson(String returnStr);
	}

	public Traffic(Activity activity) {
		this.mActivity = activity;
	}

	public Traffic(Activity activity, String json) {
		this.mActivity = activity;
		this.json = json;
	}

	/**
	 * 同步请求。网络工作在新线程中进行，本线程等待其结束；出错时返回null
	 */
	public String getJsonByPost(final String strJson) {
		// The one-slot array lets the worker thread pass its result out; join makes the worker's
		// write visible here once it returns.
		final String[] result = new String[1];
		Thread thread = new Thread(new Runnable() {
			public void run() {
				result[0] = post(strJson);
			}
		});
		thread.start();
		try {
			// Blocks the caller for the whole request, so a call from the main thread freezes the
			// UI for that time.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result[0];
	}

	public String getJsonByPostTagData(String tag, String data) {
		return getJsonByPost(new DealData().strJson(tag, data));
	}

	// 调用处不捕获异常：任何错误都返回空串
	public String getJsonByPostTagDataMap(String tag, Map<String, String> map) {
		String returnStr = null;
		try {
			// A failure while building the request, such as a null map, lands in this catch, and
			// the caller gets "".
			returnStr = getJsonByPostTagData(tag, new DealData().toJsonByMap(map));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr == null ? "" : returnStr;
	}

	public void loadJson(JsonCallback callback) {
		loadJson(json, callback);
	}

	/**
	 * 异步请求：在新线程中访问后台，结果回到调用线程交给callback
	 */
	@SuppressLint("HandlerLeak")
	public void loadJson(final String strJson, final JsonCallback callback) {
		// A Handler built without a Looper binds to the current thread's looper, so loadJson must
		// be called from a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callback.getJson((String) msg.obj);
			}
		};
		new Thread(new Runnable() {
			public void run() {
				// The message carries the reply, or null on failure, and the callback always runs
				// once.
				handler.sendMessage(handler.obtainMessage(1, post(strJson)));
			}
		}).start();
	}

	private String post(String strJson) {
		String returnStr = null;
		HttpURLConnection conn = null;
		try {
			String apiUrl = new ParseXml(mActivity).getApiUrl();
			// With no version.xml, or no api in it, nothing is sent.
			if (apiUrl == null) {
				return null;
			}
			System.out.println("Traffic请求:" + strJson);
			conn = (HttpURLConnection) new URL(apiUrl).openConnection();
			// Each timeout is 10 seconds, one for connecting and one for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// The body is encoded as UTF-8 to match the charset in the header.
			out.write(strJson.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads until the end of the stream, 1024 bytes at a time, and decodes only after all
			// bytes have arrived, so a multi-byte character split across chunks still decodes
			// correctly.
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			returnStr = bytes.toString("UTF-8");
			System.out.println("Traffic应答:" + returnStr);
		} catch (Exception e) {
			// Any I/O error ends here, including an HTTP error status that makes getInputStream
			// throw, and returnStr stays null.
			System.out.println("Traffic访问后台出错:" + e.toString());
		} finally {
			if (conn != null) {
				// Runs on both success and failure, so the connection is always released.
				conn.disconnect();
			}
		}
		return returnStr;
	}
}
