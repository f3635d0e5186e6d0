/*
 * Binds found-item records, one string map each, to rows inflated from the find_data layout for an
 * Android list view. Each map supplies title, sta, content, addtime and place. getView caches a
 * row's five TextViews in a holder kept as the view's tag, so recycled rows skip findViewById and
 * only get new text. addItem appends to the same list the adapter reads, and the view shows the
 * new item only after the caller notifies the adapter.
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

public class FindListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	public FindListAdapter(Context context,ArrayList<HashMap<String, String>>list)
	{
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}
	public int getCount() {
		// A null list counts as empty, so the view asks for no rows.
		return (list != null) ? list.size() : 0;
	}
	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes when another item is inserted before
		// it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHolder = null;
		// A fresh row is inflated and its holder stored as the tag; a recycled row reuses the
		// holder set when it was first inflated.
		if(convertView == null)
		{
			viewHolder = new ViewHoler();
			convertView = mInflater.inflate(R.layout.find_data,null);
			viewHolder.txt_findtitle = (TextView)convertView.findViewById(R.id.txt_findtitle);
			viewHolder.txt_findsta = (TextView)convertView.findViewById(R.id.txt_findsta);
			viewHolder.txt_findinfo = (TextView)convertView.findViewById(R.id.txt_findinfo);
			viewHolder.txt_findtime = (TextView)convertView.findViewById(R.id.txt_findtime);
			viewHolder.txt_findplace = (TextView)convertView.findViewById(R.id.txt_findplace);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHoler)convertView.getTag();
		}
		viewHolder.txt_findtitle.setText(list.get(position).get("title"));
		String strsta = list.get(position).get("sta");
		// Status "0" shows the red label and "1" the blue one; any other value leaves the label's
		// current text and color as they were.
		if(strsta.equals("0"))
		{
			viewHolder.txt_findsta.setText("未招领");
			viewHolder.txt_findsta.setTextColor(Color.parseColor("#ff0000"));
		}
		if(strsta.equals("1"))
		{
			viewHolder.txt_findsta.setText("已招领");
			viewHolder.txt_findsta.setTextColor(Color.parseColor("#22c5fc"));
		}
		viewHolder.txt_findinfo.setText(list.get(position).get("content"));
		viewHolder.txt_findtime.setText(list.get(position).get("addtime"));
		viewHolder.txt_findplace.setText(list.get(position).get("place"));
		return convertView;
	}
	static class ViewHoler
	{
		public TextView txt_findinfo;
		public TextView txt_findsta;
		public TextView txt_findtitle;
		public TextView txt_findtime;
		public TextView txt_findplace;
	}
	public void addItem(HashMap<String, String> item){
		list.add(item);
	}
}
