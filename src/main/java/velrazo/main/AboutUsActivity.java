/*
 * Shows the about-us text. On creation it posts a request tagged "aboutUs" with paging parameters
 * through Traffic, converts the reply with DealData, and renders the "content" field of the
 * returned entries as HTML in a TextView. Key presses and the options menu are handed to the
 * shared Common helper.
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

public class AboutUsActivity extends Activity {
	//工具类对象
	private Common common = new Common(this);
	//组件对象
	private TextView aboutUsTV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.about_us);	
		
		common.onload("");//数据加载	
		
		// Looked up before the request so the result can be placed into it.
		aboutUsTV = (TextView)findViewById(R.id.about_us_content);
		
		/***获取关于我们信息***/		
		getAboutUsList();		
	}
	
	/**
	 * 获取关于我们信息
	 */
	private void getAboutUsList(){
		ArrayList<HashMap<String, String>> aboutUsList = null;
		
		DealData dealData = new DealData();
		//通讯对象
		Traffic traffic = new Traffic(this);
		//获取request所需的参数(以Map类型保存，并放入List对象中)
		ArrayList<Map<String, String>> arrayListParam = new ArrayList<Map<String, String>>();
		//把各个参数封装成一个JSON对象
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "0");
		//要获取的页数
		params.put("page", "1");
		arrayListParam.add(params);
		// Produces a single JSON object holding pageSize "0" and page "1".
		String data = dealData.toJson(arrayListParam);
		
		try {
			String returnStr = traffic.getJsonByPostTagData("aboutUs", data);
			// toList returns an empty list rather than null on a bad reply, so the list stays null
			// only when the request itself throws.
			aboutUsList = dealData.toList(returnStr);
		} catch (Exception e) {
			System.out.println("AboutUsActivity::getAboutUsList()抛出异常：");
			e.printStackTrace();
		}
		
		if (aboutUsList == null) {
			return;
		}
		// Each entry overwrites the text, so with several entries only the last one's content
		// stays visible.
		for (HashMap<String, String> map : aboutUsList) {
			System.out.println("关于我们："+map.get("content"));
			aboutUsTV.setText(Html.fromHtml(map.get("content")));
		}
	}


	/***调用工具类中的方法***/	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return common.onKeyDown(keyCode, event,null);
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
