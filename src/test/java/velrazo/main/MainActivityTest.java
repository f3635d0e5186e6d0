package velrazo.main;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTestBase {
	@Test
	public void homeShowsNewestNoticeAndBanners() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView annInfo = (TextView) activity.findViewById(R.id.ann_info);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.image_slide_page);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.linearLayout1);
		waitFor(() -> annInfo.getText().length() > 0 && pager.getAdapter() != null
				&& pager.getAdapter().getCount() == 3 && dots.getChildCount() == 3);
		System.out.println("ann_info=" + annInfo.getText());
	}
}
