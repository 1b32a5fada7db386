/*
 * Feeds a ListView of recommended articles from maps, one row per map, reusing row views through a
 * tag-held ViewHolder. Every field is read on each bind and set directly, with no loading or
 * formatting, so the caller must put ready values into each map before the list is drawn.
 */
package com.example.aipay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;

import java.util.List;
import java.util.Map;

/**
 * Recommended Huabei articles: picture (an already loaded Bitmap), title, date, content, rule and mode.
 */
public class HauBeiRecommendAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list;

    public HauBeiRecommendAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its six views; reused rows take them
        // from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_hau_bei_recommend, null);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.recommend_image);
            holder.title = view.findViewById(R.id.recommend_title);
            holder.time = view.findViewById(R.id.recommend_time);
            holder.content = view.findViewById(R.id.recommend_content);
            holder.rule = view.findViewById(R.id.recommend_rule);
            holder.mode = view.findViewById(R.id.recommend_mode);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, Object> map = list.get(i);
        // The image must already be a Bitmap in the map; a null value leaves the ImageView empty,
        // and any other type throws ClassCastException.
        holder.image.setImageBitmap((Bitmap) map.get("image"));
        // These casts need String values; a missing key gives null, which TextView shows as empty
        // text, while a number would throw.
        holder.title.setText((String) map.get("title"));
        holder.time.setText((String) map.get("time"));
        holder.content.setText((String) map.get("content"));
        holder.rule.setText((String) map.get("rule"));
        holder.mode.setText((String) map.get("mode"));
        return view;
    }

    public class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView time;
        private TextView content;
        private TextView rule;
        private TextView mode;
    }
}
