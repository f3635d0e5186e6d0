/*
 * Binds flea-market records, one string map each, to rows from the flea_data layout. Each row
 * shows the type in brackets, a shortened title, addtime and a shortened description. getView
 * reuses a holder kept as the view's tag for recycled rows, and addItem appends to the backing
 * list without notifying the view.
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

public class FleaListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	public FleaListAdapter(Context context,ArrayList<HashMap<String, String>> list)
	{
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holds the title of the most recently bound row; it is only read inside getView.
	 */
	String text;
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHolder = null;
		if(convertView == null)
		{
			viewHolder = new ViewHoler();
			convertView = mInflater.inflate(R.layout.flea_data,null);
			viewHolder.txt_type = (TextView)convertView.findViewById(R.id.txt_type);
			viewHolder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
			viewHolder.txt_time= (TextView)convertView.findViewById(R.id.txt_time);
			viewHolder.txt_fleainfo = (TextView)convertView.findViewById(R.id.txt_fleainfo);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHoler)convertView.getTag();
		}
		// For positions below the list size the modulo leaves the index unchanged, e.g. position 3
		// in a list of 10 reads item 3. A type of "book" shows as "[book]".
		viewHolder.txt_type.setText("["+list.get(position%list.size()).get("type")+"]");
		
		 text = list.get(position%list.size()).get("title");
		// Titles over five characters keep their first five plus "...", so an eight-character
		// title shows as five characters and the ellipsis.
		if(text.length()>5)
		{
			 text = text.substring(0, 5);
			 text = text+"...";
			viewHolder.txt_name.setText(text);
		}
		else viewHolder.txt_name.setText(text);
		viewHolder.txt_time.setText(list.get(position%list.size()).get("addtime"));
		String des = list.get(position%list.size()).get("description");
		 
		// Descriptions are cut the same way at 38 characters; one of exactly 38 characters shows
		// in full.
		if(des.length()>38){
			 des = des.substring(0, 38);
			 des = des+"...";
			viewHolder.txt_fleainfo.setText(des);
		}
		else {
			viewHolder.txt_fleainfo.setText(des);
		}
		
		
		return convertView;
	}

	static class ViewHoler
	{
		TextView txt_type;
		TextView txt_name;
		TextView txt_time;
		TextView txt_fleainfo;
	}
	public void addItem(HashMap<String, String> item){
		list.add(item);
	}
}
