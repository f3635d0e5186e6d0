/*
 * Builds the pages and the page-indicator dots of a slideshow. Each page is a full-size ImageView
 * that stretches its picture and starts NewsActivity with the page's "id" when tapped. Dots are
 * created lazily in linearLayout1, up to the limit given to setCircleImageLayout, so that limit
 * must be set before dots are requested; with the default of 0, no dot is ever made. setPageIndex
 * repaints every dot, so only the current page's dot uses dot_selected.
 */
package velrazo.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import velrazo.main.NewsActivity;
import velrazo.main.R;

/**
 * 首页轮播图：每页一张图片（点击打开 NewsActivity，extra "id"），下方 linearLayout1 中每页一个圆点。
 */
public class SlideImageLayout {
	private Activity activity;
	// 圆点容器
	private LinearLayout dotLayout;
	/**
	 * Dots in creation order; the dot at i belongs to page i.
	 */
	private ArrayList<ImageView> dots = new ArrayList<ImageView>();
	// 圆点上限
	private int count = 0;
	// 当前页
	private int pageIndex = 0;

	public SlideImageLayout(Activity activity) {
		this.activity = activity;
		dotLayout = (LinearLayout) activity.findViewById(R.id.linearLayout1);
	}

	/** 设置圆点个数 */
	public void setCircleImageLayout(int count) {
		this.count = count;
	}

	/** 生成一页：显示图片，点击打开该轮播图的详情 */
	public View getSlideImageLayoutByDrawable(Drawable drawable, int index, final String id) {
		ImageView imageView = new ImageView(activity);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(drawable);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, NewsActivity.class);
				intent.putExtra("id", id);
				activity.startActivity(intent);
			}
		});
		return imageView;
	}

	/** 取第 index 页的圆点，没有则加入 linearLayout1 */
	public ImageView getCircleImageLayout(int index) {
		// Creates the missing dots up to index, but never more than count. With count 3 and no
		// dots yet, asking for index 5 creates dots 0 to 2 and then returns null.
		while (dots.size() <= index && dots.size() < count) {
			ImageView dot = new ImageView(activity);
			dot.setPadding(5, 5, 5, 5);
			dots.add(dot);
			// Without a linearLayout1 in the activity, the dots are still created and tracked but
			// never shown.
			if (dotLayout != null) {
				dotLayout.addView(dot);
			}
		}
		// New dots have no image yet, so the current page is applied again to paint them.
		setPageIndex(pageIndex);
		return index < dots.size() ? dots.get(index) : null;
	}

	/** 标记当前页的圆点 */
	public void setPageIndex(int index) {
		pageIndex = index;
		for (int i = 0; i < dots.size(); i++) {
			// An index outside the dots' range leaves every dot showing dot_none.
			dots.get(i).setImageResource(i == index ? R.drawable.dot_selected : R.drawable.dot_none);
		}
	}
}
