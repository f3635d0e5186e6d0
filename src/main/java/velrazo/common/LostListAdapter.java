/*
 * Binds lost-item records, each a string map with title, sta, content, addtime and place, to rows
 * from the lost_data layout. getView inflates a row only when no recycled view is passed in,
 * storing its five TextViews in a holder kept as the view's tag, then fills them from the map at
 * that position. addItem appends to the list the adapter reads, and the view shows the item only
 * once the caller notifies the adapter.
 */
package velrazo.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import velrazo.main.R;

public class LostListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	public LostListAdapter(Context context,ArrayList<HashMap<String, String>>list)
	{
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * A null list reports zero rows.
	 */
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are just positions, so they shift when items are inserted earlier in the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHolder = null;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row takes
		// its holder from the tag.
		if(convertView == null)
		{
			viewHolder = new ViewHoler();
			convertView = mInflater.inflate(R.layout.lost_data,null);
			viewHolder.txt_losttitle = (TextView)convertView.findViewById(R.id.txt_losttitle);
			viewHolder.txt_loststa = (TextView)convertView.findViewById(R.id.txt_loststa);
			viewHolder.txt_lostinfo = (TextView)convertView.findViewById(R.id.txt_lostinfo);
			viewHolder.txt_losttime = (TextView)convertView.findViewById(R.id.txt_losttime);
			viewHolder.txt_lostplace = (TextView)convertView.findViewById(R.id.txt_lostplace);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHoler)convertView.getTag();
		}
		viewHolder.txt_losttitle.setText(list.get(position).get("title"));
		String strsta = list.get(position).get("sta");
		// "0" sets the red label and "1" the blue one; any other value leaves whatever the view
		// showed before.
		if(strsta.equals("0"))
		{
			viewHolder.txt_loststa.setText("未找到");
			viewHolder.txt_loststa.setTextColor(Color.parseColor("#ff0000"));
		}
		if(strsta.equals("1"))
		{
			viewHolder.txt_loststa.setText("已找到");
			viewHolder.txt_loststa.setTextColor(Color.parseColor("#22c5fc"));
		}
		viewHolder.txt_lostinfo.setText(list.get(position).get("content"));
		viewHolder.txt_losttime.setText(list.get(position).get("addtime"));
		viewHolder.txt_lostplace.setText(list.get(position).get("place"));
		return convertView;
	}
	static class ViewHoler
	{
		public TextView txt_lostinfo;
		public TextView txt_loststa;
		public TextView txt_losttitle;
		public TextView txt_losttime;
		public TextView txt_lostplace;
	}
	public void addItem(HashMap<String, String> item){
		list.add(item);
	}
}
