/*
 * Supplies a ListView with one row per message map, showing its "name", "addtime" and "info"
 * values and a reply state. Each row view is inflated from suggest_data once, and its four
 * TextViews are kept in a holder stored as the view's tag, so a recycled view is filled again
 * without lookups. addItem appends to the caller's own list.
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
 * 留言列表：每行显示 name、addtime、info，以及 useinfo 是否有回复。列表按引用保存，null 视为没有行。
 */
public class SuggestListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> list;
	public SuggestListAdapter(Context context,ArrayList<HashMap<String, String>> list)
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
			convertView = mInflater.inflate(R.layout.suggest_data,null);
			viewHolder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
			viewHolder.txt_addtime = (TextView)convertView.findViewById(R.id.txt_addtime);
			viewHolder.txt_context = (TextView)convertView.findViewById(R.id.txt_context);
			viewHolder.reply = (TextView)convertView.findViewById(R.id.reply);
			convertView.setTag(viewHolder);
		}
		else
		{
			// A recycled view already carries the holder set at its first inflate.
			viewHolder = (ViewHoler)convertView.getTag();
		}
		// The row's map is read once and used for all four fields.
		HashMap<String, String> map = list.get(position);
		viewHolder.txt_name.setText(map.get("name"));
		viewHolder.txt_addtime.setText(map.get("addtime"));
		viewHolder.txt_context.setText(map.get("info"));
		// useinfo 非空即已回复
		String useinfo = map.get("useinfo");
		// Only the length is tested, with no trim: a missing useinfo or "" shows 未回复, while a
		// single space " " shows 已回复.
		viewHolder.reply.setText((useinfo != null && useinfo.length() > 0) ? "已回复" : "未回复");
		return convertView;
	}

	static class ViewHoler
	{
		TextView txt_name;
		TextView txt_addtime;
		TextView txt_context;
		TextView reply;
	}
	public void addItem(HashMap<String, String> item){
		// Appends to the caller's list; the view shows the row only after the adapter is told its
		// data changed.
		list.add(item);
	}
}
