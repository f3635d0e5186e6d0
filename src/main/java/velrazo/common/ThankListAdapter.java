/*
 * Supplies a ListView with one row per thanks map, showing its "name", "addtime" and "description"
 * values. Each row view is inflated from thank_data once, and its three TextViews are kept in a
 * holder stored as the view's tag for reuse. addItem appends to the caller's own list.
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
 * 感谢列表：每行显示 name、addtime 与 description。列表按引用保存，null 视为没有行。
 */
public class ThankListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	public ThankListAdapter(Context context,ArrayList<HashMap<String, String>> list)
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
		// The id is just the position.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHolder = null;
		if(convertView == null)
		{
			viewHolder = new ViewHoler();
			convertView = mInflater.inflate(R.layout.thank_data,null);
			viewHolder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
			viewHolder.txt_addtime = (TextView)convertView.findViewById(R.id.txt_addtime);
			viewHolder.txt_context = (TextView)convertView.findViewById(R.id.txt_context);
			convertView.setTag(viewHolder);
		}
		else
		{
			// A recycled view already carries the holder set at its first inflate.
			viewHolder = (ViewHoler)convertView.getTag();
		}
		viewHolder.txt_name.setText(list.get(position).get("name"));
		viewHolder.txt_addtime.setText(list.get(position).get("addtime"));
		// The "description" value goes into the view named txt_context.
		viewHolder.txt_context.setText(list.get(position).get("description"));
		return convertView;
	}

	static class ViewHoler
	{
		TextView txt_name;
		TextView txt_addtime;
		TextView txt_context;
	}
	public void addItem(HashMap<String, String> item){
		// Appends to the caller's list; the view shows the row only after the adapter is told its
		// data changed.
		list.add(item);
	}
}
