/*
 * Shows one news record picked by the "id" extra. onCreate sets up Common, finds the title, time,
 * content and image views, then calls getBannerList. getBannerList sends a JSON request through
 * Traffic.loadJson, and its callback turns the reply into a list of maps with DealData and passes
 * it to bandList. bandList writes one row into the views and starts an AsyncImageLoader whose
 * callback fills the image view. Key, menu and title-bar events go to Common.
 */
package velrazo.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import velrazo.datatraffic.DealData;
import velrazo.datatraffic.Traffic;

/**
 * new news activity
 * 
 */
public class NewsActivity extends Activity {
	private TextView news_title = null;
	private TextView news_time = null;
	private TextView news_content = null;
	private Common common = null;
	ArrayList<HashMap<String, String>> bannerList = null;

	private ImageView newimg = null;
	private String id = "";

	private AsyncImageLoader asyncImageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		Intent intent = getIntent();
		// The id comes from the launching intent's extras and is later spliced into the request
		// JSON as it stands.
		id = intent.getExtras().getString("id");
		common = new Common(this);
		// common must be set here because onKeyDown and both menu methods call it.
		common.onload("-1");

		news_title = (TextView) findViewById(R.id.news_title);
		news_time = (TextView) findViewById(R.id.news_time);
		news_content = (TextView) findViewById(R.id.news_content);
		newimg = (ImageView) findViewById(R.id.new_img);

		bannerList = getBannerList(id);
	}

	/**
	 * Requests the news record by id and binds it through bandList when the callback runs. The
	 * return value is whatever bannerList holds when loadJson returns.
	 */
	public ArrayList<HashMap<String, String>> getBannerList(String id) {
		String tag = "getBannerList";
		// For id 7 the request reads {"tag":"getBannerList","data":{"where":{"id":"7"}}}.
		String strJson = "{\"tag\":\"" + tag + "\",\"data\":{\"where\":{"
				+ "\"id\":\"" + id + "\"}}}";
		try {

			Traffic traffic = new Traffic(this);
			traffic.loadJson(strJson, new Traffic.JsonCallback() {
				@Override
				public void getJson(String returnStr) {
					DealData dealData = new DealData();
					bannerList = dealData.toList(returnStr);
					bandList(bannerList);
				}
			});
		} catch (Exception e) {
			System.out.println("ShowListActivity=>>getList()处抛出异常：");
			e.printStackTrace();
		}
		return bannerList;
	}

	private void bandList(ArrayList<HashMap<String, String>> bannerList) {
		if (bannerList != null) {
			asyncImageLoader = new AsyncImageLoader();
			// Only one row is bound: the break ends the loop after the first row that binds
			// without an exception, and a row that throws falls to the catch so the next row is
			// tried.
			for (HashMap<String, String> myMap : bannerList) {
				try {
					String strKey = "imgurl";

					news_title.setText(myMap.get("title"));
					news_time.setText(myMap.get("addtime"));
					// Html.fromHtml renders the content's HTML markup; a missing content leaves
					// the text view unchanged.
					if (myMap.get("content") != null)
						news_content.setText(Html.fromHtml(myMap.get("content")));

					System.out.println("");
					// A missing or empty imgurl leaves the image view as it was.
					if (myMap.get(strKey) != null && !myMap.get(strKey).equals("")) {
						// For a row with id 7 the name given to the loader is banner_7.
						String fileName = "banner_" + myMap.get("id");

						asyncImageLoader.loadDrawable(
								myMap.get(strKey), fileName,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Drawable imageDrawable) {

										// A null drawable leaves the image view unchanged.
										if (imageDrawable != null) {
											newimg.setImageDrawable(imageDrawable);
										}
									}
								});
					}
					break;

				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("将ArrayList转化为JSON出错:" + e.toString());
				}
			}
		}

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
