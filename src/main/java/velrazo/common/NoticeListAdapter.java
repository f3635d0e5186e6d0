/*
 * Supplies a ListView with one row per notice map, showing its "title" and "addtime" values. Each
 * row view is inflated from notice_item once, and its two TextViews are kept in a holder stored as
 * the view's tag, so a recycled view is filled again without another findViewById. addItem appends
 * to the very list the caller passed in, so the caller's list and the adapter always hold the same
 * rows.
 */
package velrazo.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import velrazo.main.R;

/**
 * 公告、规约列表：每行显示 title 与 addtime。列表按引用保存，null 视为没有行。
 */
public class NoticeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	public NoticeListAdapter(Context context,ArrayList<HashMap<String, String>> list)
	{
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}
	public int getCount() {
		// getCount is the only member that checks for null; getItem, getView and addItem assume a
		// real list.
		return (list != null) ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when rows are inserted before it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHolder = null;
		if(convertView == null)
		{
			viewHolder = new ViewHoler();
			convertView = mInflater.inflate(R.layout.notice_item,null);
			viewHolder.txt_title = (TextView)convertView.findViewById(R.id.txt_title);
			viewHolder.txt_addtime = (TextView)convertView.findViewById(R.id.txt_addtime);
			convertView.setTag(viewHolder);
		}
		else
		{
			// A recycled view already carries the holder set at its first inflate.
			viewHolder = (ViewHoler)convertView.getTag();
		}
		viewHolder.txt_title.setText(list.get(position).get("title"));
		viewHolder.txt_addtime.setText(list.get(position).get("addtime"));
		return convertView;
	}

	static class ViewHoler
	{
		TextView txt_title;
		TextView txt_addtime;
	}
	public void addItem(HashMap<String, String> item){
		// The list view shows the new row only after the adapter is told its data changed.
		list.add(item);
	}
}
