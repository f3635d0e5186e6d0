/*
 * Binds a list of string maps to rows of the dynamic_data layout, showing each row's "title" text
 * and, when the row has "imgurls", a picture. getView reuses recycled row views through a
 * ViewHoler kept in the view's tag. Pictures come through AsyncImageLoader, whose callback fills
 * drawableCache, keyed by row position, so later getView calls for that row show the picture at
 * once. addItem appends to the same list the adapter reads its rows from.
 */
package velrazo.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import velrazo.main.AsyncImageLoader;
import velrazo.main.R;

/**
 * 数据绑定
 *
 */
public class BandBaseAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> list=null;
    private LayoutInflater mInflater;
    private HashMap<String, Object> drawableCache=null;
    AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
    String image_path = "";
    public BandBaseAdapter(Context context,ArrayList<HashMap<String, String>> list){
        this.list = list;
        this.drawableCache =  new HashMap<String, Object>();
        mInflater = LayoutInflater.from(context);
        System.out.println("BandBaseAdapter执行了");
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return list!=null?list.size():0;
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHoler holder;
        // A view is inflated only when none is handed in for reuse. A recycled view already
        // carries its holder in its tag, so the findViewById lookups are not repeated while
        // scrolling.
        if(convertView==null){
            holder = new ViewHoler();
            convertView = mInflater.inflate(R.layout.dynamic_data, null);
            holder.txt_showinfo = (TextView) convertView.findViewById(R.id.txt_showinfo);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        }else{
            holder = (ViewHoler) convertView.getTag();
        }
        holder.txt_showinfo.setText(list.get(position).get("title"));
        // The picture view is tagged with the row it shows now, so that a recycled view drops the
        // late picture of the row it showed before.
        holder.img.setTag(String.valueOf(position));
        //加载图片
        if(list.get(position).get("imgurls")!=null){
            image_path = list.get(position).get("imgurls").toString();
            // A row that has imgurls must also carry img_name, since toString is called on it
            // directly.
            String name = list.get(position).get("img_name").toString();
            //加载图片
            Drawable drawable = null;
            //判断图片是否已经加载过
            if(drawableCache.containsKey(String.valueOf(position))){
                drawable = (Drawable)drawableCache.get(String.valueOf(position));
            }
            if(drawable != null){
                //利用图片
                holder.img.setImageDrawable(drawable);
            }else{
                //没有找到图片，需重新加载
                //异步加载图片
                asyncImageLoader.loadDrawable(image_path, name, new AsyncImageLoader.ImageCallback() {
                    //加载成功后所要执行的方法
                    public void imageLoaded(Drawable imageDrawable) {
                        // A null result leaves both the view and the cache untouched, so the next
                        // getView for this row starts the load again.
                        if(imageDrawable != null){
                            if(String.valueOf(position).equals(holder.img.getTag())){
                                holder.img.setImageDrawable(imageDrawable);
                            }
                            // The picture is cached even when the view has moved on to another
                            // row, so scrolling back to this row finds it without loading again.
                            drawableCache.put(String.valueOf(position), imageDrawable);
                        }
                    }
                });
            }
        }
        return convertView;
    }
    static class ViewHoler{
        public TextView txt_showinfo;
        public ImageView img;
    }
    /**
     * The list is shared with the caller and with getView. The list view shows the new row only
     * after notifyDataSetChanged is called on this adapter.
     */
    public void addItem(HashMap<String,String> item){
        this.list.add(item);
    }
}
