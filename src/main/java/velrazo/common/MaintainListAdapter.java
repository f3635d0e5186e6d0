/*
 * Binds repair-request records to rows from the maintain_list_data layout, showing addtime, title,
 * area, roomnum, name and a status taken from sta. Rows are inflated once and their six TextViews
 * are cached in a holder kept as the view's tag. Recycled rows reuse that holder and only have
 * their text replaced. addItem appends to the backing list, and the view picks the item up once
 * the adapter is notified.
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

public class MaintainListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	public MaintainListAdapter(Context context,ArrayList<HashMap<String, String>>list)
	{
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}
	public int getCount() {
		// A null list reports no rows.
		return (list != null) ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHolder = null;
		
		// Inflation and the six lookups happen only for a new row; recycled rows read their holder
		// back from the tag.
		if(convertView == null)
		{
			viewHolder = new ViewHoler();
			convertView = mInflater.inflate(R.layout.maintain_list_data,null);
			viewHolder.txt_addtime = (TextView)convertView.findViewById(R.id.txt_addtime);
			viewHolder.txt_productname = (TextView)convertView.findViewById(R.id.txt_productname);
			viewHolder.txt_sta = (TextView)convertView.findViewById(R.id.txt_sta);
			viewHolder.txt_areaid = (TextView)convertView.findViewById(R.id.txt_areaid);
			viewHolder.txt_roomnum = (TextView)convertView.findViewById(R.id.txt_roomnum);
			viewHolder.txt_username = (TextView)convertView.findViewById(R.id.txt_username);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHoler)convertView.getTag();
		}
		// The modulo keeps the index inside the list; for position 4 and 10 items it is simply 4.
		viewHolder.txt_addtime.setText(list.get(position%list.size()).get("addtime"));

		viewHolder.txt_productname.setText(list.get(position%list.size()).get("title"));
		viewHolder.txt_areaid.setText(list.get(position%list.size()).get("area"));
		viewHolder.txt_roomnum.setText(list.get(position%list.size()).get("roomnum"));
		viewHolder.txt_username.setText(list.get(position%list.size()).get("name"));
		String sta = list.get(position%list.size()).get("sta");
		// A null or empty sta skips the status update, so the label keeps its previous text and
		// color.
		if(sta!=null&&!sta.equals(""))
		{
		// Only "0" gives the red not-repaired label; any other non-empty value, such as "1" or
		// "2", gives the blue repaired label.
		if(list.get(position%list.size()).get("sta").equals("0"))
		{
			viewHolder.txt_sta.setText("未维修");
			viewHolder.txt_sta.setTextColor(Color.parseColor("#FF0000"));
		}
		else
		{
			viewHolder.txt_sta.setText("已维修");
			viewHolder.txt_sta.setTextColor(Color.parseColor("#22c5fc"));
		}
		}
		return convertView;
	}
	static  class ViewHoler
	{
		TextView txt_addtime;
		TextView txt_productname;
		TextView txt_sta;
		TextView txt_areaid;
		TextView txt_roomnum;
		TextView txt_username;
	}
	
	public void addItem(HashMap<String, String> item){
		list.add(item);
	}
}
