/*
 * Lists locally stored collected entries from the "ytu_collect" database and shows one in detail
 * when tapped. collectList loads the rows, adds two fixed label fields to each and binds them to
 * the list through a SimpleAdapter. The click listener then swaps the whole content view to a
 * details layout and fills it from a fresh query by id. Common is created in onCreate and
 * recreated for the detail view, and key and menu events are forwarded to it.
 */
package velrazo.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import velrazo.common.DbOptService;

public class CollectActivity extends Activity {

	public Button btn_home = null;
	public Button btn_lost = null;
	public Button btn_suggest = null;
	public Button btn_repairs = null;
	private Button btn_collect;
	/**
	 * Must be set before any key or menu callback, which onCreate does before anything else.
	 */
	Common common = null;
	// 创建列表集合以及ListView控件
	ArrayList<HashMap<String, String>> collectList = null;
	private ListView lv_list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollect_list);
		
		common = new Common(this);
		common.onload("");
		
		// Both arguments are passed straight to DbOptService.selectList.
		collectList(0, 0);
	}

	public void collectList(int idx, int size) {
		// 本地收藏数据库中的数据集合
		DbOptService dbOptService = new DbOptService(this, "ytu_collect");
		collectList = dbOptService.selectList(idx, size);
		
		// The label strings are stored as row fields so the adapter can bind them just like data
		// columns.
		for (HashMap<String, String> row : collectList) {
			row.put("place_title", "地点:");
			row.put("addtime_title", "时间:");
		}

		// Keys and view ids pair up by position: "title" fills txt_findtitle, "content" fills
		// txt_findinfo, and so on to "addtime_title" filling txt_findtime_title.
		SimpleAdapter sa = new SimpleAdapter(this, collectList,
				R.layout.find_data, new String[] { "title", "content",
						"addtime", "place", "place_title", "addtime_title" },
				new int[] { R.id.txt_findtitle, R.id.txt_findinfo,
						R.id.txt_findtime, R.id.txt_findplace,R.id.txt_findplace_title,R.id.txt_findtime_title });
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setAdapter(sa); // 为ListView绑定适配器

		// 为ListView绑定列表条目被选中的监听器
		lv_list.setOnItemClickListener(new ItemClickListener());
		// 为ListView绑定列表条目被长按的监听器
		lv_list.setOnItemLongClickListener(new ItemLongClickListener());

	}
	
	// 自定义列表条目被选中的监听器
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> av, View view, int position,
				long id) {
			// position indexes the same list handed to the adapter, so it matches the tapped row.
			HashMap<String, String> map = collectList.get(position);
			
			String mId="";
			try {
				mId = map.get("id");
				String mType = map.get("data_type");
			} catch (Exception e) {
			}
			
			// Replaces the list layout in place within this activity; views found earlier are no
			// longer shown.
			setContentView(R.layout.findlost_details);// 动态加载主页面
			common = new Common(CollectActivity.this);
			// Common is rebuilt against the new layout before its views are used.
			common.onReBack(0);
			
			btn_collect=(Button) findViewById(R.id.btn_collect);
			Button btn_share=(Button) findViewById(R.id.btn_share);
			// Both buttons from the shared details layout are hidden on this screen.
			btn_collect.setVisibility(View.GONE);
			btn_share.setVisibility(View.GONE);	
			
			if(mId==""){
				System.out.println("collectList.get("+position+")的id为空:");
			}else {
				try {					
					DbOptService dbOptService = new DbOptService(CollectActivity.this, "ytu_collect");
					// Reloads the full row by id rather than reusing the list row; a null result
					// leaves the detail fields at their layout defaults.
					map = dbOptService.getObjectById(mId);
					if(map != null){
						TextView fdtitle = (TextView) findViewById(R.id.txt_title);
						TextView releasetime = (TextView) findViewById(R.id.txt_addtime);
						TextView findplace = (TextView) findViewById(R.id.txt_findplace_details);
						TextView description = (TextView) findViewById(R.id.txt_description_details);
						TextView txt_findplace_details_title = (TextView)findViewById(R.id.txt_findplace_details_title);
						fdtitle.setText(map.get("title"));
						releasetime.setText(map.get("addtime"));
						findplace.setText(map.get("place"));
						description.setText(map.get("content"));
						// Only entries whose data_type is "sw" get a different place label; a
						// missing data_type throws here and is caught below, after the other
						// fields are already set.
						if(map.get("data_type").equals("sw"))
							txt_findplace_details_title.setText("丢失地点：");
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("将ArrayList转化为JSON出错:"+e.toString());
				}
			}
		}
	}
	
	// 自定义列表条目被长按的监听器
	public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> av, View view,
				int position, long id) {
			// Returning false leaves the long press unconsumed.
			return false;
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
