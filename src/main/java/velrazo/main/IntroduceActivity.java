/*
 * Shows the community introduction: onCreate asks the server for the "instruction" data with page
 * 1 and pageSize "0", and the callback renders the content field of each returned row as HTML in
 * the only text view. The Back key and the options menu are handled by a Common object created
 * right after the request starts.
 */
package velrazo.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

/**
 * 社区介绍
 * 
 */

public class IntroduceActivity extends Activity {
	private TextView IntroduceTV;
	private Common common = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_introduce);
		IntroduceTV = (TextView) findViewById(R.id.ci_content);
		// The fetch starts in onCreate, before common exists, and the text is set when the answer
		// arrives. Nothing here touches common until onload.
		getIntroduceList();
		common = new Common(this);
		common.onload("noDialog");
	}

	/**
	 * 获取简介
	 */
	private void getIntroduceList() {
		final DealData dealData = new DealData();
		Traffic traffic = new Traffic(this);

		ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
		// Page 1 with pageSize "0" is sent as it is.
		Map<String, String> params = new HashMap<String, String>();
		String pageSize = "0";
		String page = "1";
		params.put("pageSize", pageSize);
		params.put("page", page);
		arrayList.add(params);
		String data = dealData.toJson(arrayList);
		try {
			// strJson puts the tag and the data into one request, and loadJson delivers the answer
			// to getJson.
			traffic.loadJson(dealData.strJson("instruction", data), new Traffic.JsonCallback() {
				@Override
				public void getJson(String returnStr) {
					ArrayList<HashMap<String, String>> introduceList = dealData.toList(returnStr);
					if (introduceList != null) {
						// Each row overwrites the text, so with several rows the last row's
						// content is shown.
						for (HashMap<String, String> map : introduceList) {
							System.out.println("社区介绍：" + map.get("content"));
							IntroduceTV.setText(Html.fromHtml(map.get("content")));
						}
					}
				}
			});
		} catch (Exception e) {
			// The try covers building and starting the request, while the work in getJson runs
			// outside it.
			System.out
					.println("IntroduceActivity::getIntroduceList()抛出异常：");
			e.printStackTrace();
		}
	}

	// 返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return common.onKeyDown( keyCode,  event, null);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return common.onOptionsItemSelected(item);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return common.onCreateOptionsMenu(menu);
	}

}
