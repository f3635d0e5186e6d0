/*
 * Shows one repair report. onCreate reads the m_id extra, posts a getFeedbackList request with a
 * where clause on that id, and fills the detail views straight from the reply that getJsonByPost
 * returns. The title-bar back button and the device back key both close the screen.
 */
package velrazo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

/**
 * 我的详细报修
 */
public class MaintainDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.maintain_list_data_detail);

		ArrayList<HashMap<String, String>> maintainDetail = null;
		DealData dealData = new DealData();
		
		Intent intent = getIntent();
		String mId = intent.getStringExtra("m_id");
		Traffic traffic = new Traffic(this);

		TextView title = (TextView) findViewById(R.id.maintain_detail_title);
		TextView title2 = (TextView) findViewById(R.id.maintain_detail_title2);
		TextView area = (TextView) findViewById(R.id.maintain_detail_area);
		TextView name = (TextView) findViewById(R.id.maintain_detail_name);
		TextView time = (TextView) findViewById(R.id.maintain_detail_time);
		TextView roomnum = (TextView) findViewById(R.id.maintain_detail_roomnum);
		TextView userinfo = (TextView) findViewById(R.id.maintain_detail_userinfo);
		TextView userinfo1 = (TextView) findViewById(R.id.maintain_detail_userinfo1);
		TextView state = (TextView) findViewById(R.id.maintain_detail_state);
		TextView description = (TextView) findViewById(R.id.maintain_detail_description);
		
		String tag = "getFeedbackList";
		String strJSON = "";

		// With m_id 42 the body is {"tag":"getFeedbackList","data":{"where":{"id":"42"}}}; a
		// missing extra is concatenated as the text null.
		strJSON = "{\"tag\":\"" + tag + "\"," + "\"data\":{" + "\"where\":{\"id\":\"" + mId + "\"}" + "}" + "}";
		Log.e("test", strJSON);
		try {
			String returnStr;
			returnStr = traffic.getJsonByPost(strJSON);
			maintainDetail = dealData.toList(returnStr);
		} catch (Exception e) {
			System.out.println("maintain_list_data_detail抛出异常：");
			e.printStackTrace();
		}
		// 添加列表数据
		if (maintainDetail != null && !maintainDetail.isEmpty()) {
			System.out.println(maintainDetail);
			for (HashMap<String, String> map : maintainDetail) {
				try {

					title.setText(map.get("title"));
					title2.setText(map.get("title"));
					time.setText(map.get("addtime"));
					name.setText(map.get("name"));
					area.setText(map.get("area"));
					roomnum.setText(map.get("roomnum"));
					description.setText(map.get("description"));
					
					// sta "0" means not yet repaired: the note label changes, and an empty useinfo
					// is replaced by a fixed in-progress message. Any other value shows useinfo as
					// is. A row missing sta or useinfo throws here and is caught below, after the
					// earlier fields have already been set.
					if (map.get("sta").toString().equals("0")) {
						state.setText("未维修");
						userinfo1.setText("未维修原因：");
						if(map.get("useinfo").equals("")){
							userinfo.setText("正在维修中~~~社区维修电话： 5550100");
						}else{
							userinfo.setText(map.get("useinfo"));
						}
						
					} else {
						state.setText("已维修");
						userinfo.setText(map.get("useinfo"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("将ArrayList转化为JSON出错:" + e.toString());
				}
			}
		}
		// 返回按钮
		Button btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MaintainDetailActivity.this.finish();
			}
		});

	}


	// 重写手机返回按钮方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key closes the screen; other keys keep their usual handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
