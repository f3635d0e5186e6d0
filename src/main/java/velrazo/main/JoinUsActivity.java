/*
 * Shows the community join page. onCreate binds the text view, sends a getJoin request with page 1
 * and pageSize 0, and fills the view from the reply's content field as HTML. Common supplies the
 * header back action with argument -1, and the key, menu-create and menu-select events are all
 * forwarded to it.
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
 * 加入社区
 */
public class JoinUsActivity extends Activity {
	private TextView joinUsTV;
	private Common common=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_us);
		joinUsTV = (TextView) findViewById(R.id.join_us_content);
		getJoinUsList();
		//获取页面头部
		common=new Common(this);
		common.onReBack(-1);
	}

	/**
	 * Asks for the text in the background during onCreate; it is shown when the answer arrives.
	 */
	private void getJoinUsList() {
		// 接收返回数据
		Traffic traffic = new Traffic(this);
		//处理数据类
		final DealData dealData = new DealData();
		//参数集合
		ArrayList<Map<String, String>> arrayListParam = new ArrayList<>();
		// DealData.toJson serialises this one-map list, and strJson then wraps it together with
		// the getJoin tag into the request string.
		Map<String, String> params = new HashMap<>();
		params.put("pageSize", "0");
		params.put("page", "1");
		arrayListParam.add(params);
		String data = dealData.toJson(arrayListParam);
		try {
			traffic.loadJson(dealData.strJson("getJoin", data), new Traffic.JsonCallback() {
				@Override
				public void getJson(String returnStr) {
					ArrayList<HashMap<String, String>> joinUsList = dealData.toList(returnStr);
					if (joinUsList != null) {
						// Each returned row replaces the text, so with several rows the last row's
						// content is what stays shown; a null list leaves the view as laid out.
						for (HashMap<String, String> map : joinUsList) {
							System.out.println("关于我们：" + map.get("content"));
							joinUsTV.setText(Html.fromHtml(map.get("content")));
						}
					}
				}
			});
		} catch (Exception e) {
			System.out.println("JoinUsActivity::getJoinUsList()抛出异常：");
			e.printStackTrace();
		}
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
