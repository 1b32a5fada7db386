/*
 * Each getView binds the name and class type, shows any cached bitmap at once, and tags the
 * ImageView with the row's URL. When no bitmap is cached it starts a plain thread for that bind
 * and fetches through OkHttpUtils.setImageUrl. It then posts back to the view's thread to cache
 * and display the result.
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
import com.example.aipay.utlis.OkHttpUtils;

import java.util.List;
import java.util.Map;

/**
 * Grid of device models: picture, name and class type. The picture is downloaded off the main
 * thread, kept in the row as "deviceBitmap" and set only if the cell still shows the same device.
 */
public class DevicesListAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private Context context;

    public DevicesListAdapter(List<Map<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_devices_list, null);
            holder = new ViewHolder();
            holder.img = view.findViewById(R.id.device_img);
            holder.name = view.findViewById(R.id.device_name);
            holder.clazzType = view.findViewById(R.id.device_clazz_type);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Map<String, Object> map = list.get(i);
        holder.name.setText((String) map.get("deviceName"));
        holder.clazzType.setText((String) map.get("deviceClazzType"));
        final String url = (String) map.get("deviceImg");
        final ImageView img = holder.img;
        // Replaces the picture a recycled cell still shows from its previous row; a null bitmap
        // empties the view until the download lands.
        img.setImageBitmap((Bitmap) map.get("deviceBitmap"));
        // The tag records which URL this cell wants now; a later bind of the cell to another row
        // overwrites it.
        img.setTag(url);
        if (map.get("deviceBitmap") == null) {
            new Thread() {
                @Override
                public void run() {
                    // Runs on the new thread, so the fetch can take its time without stalling the
                    // list.
                    final Bitmap bitmap = OkHttpUtils.setImageUrl(url);
                    // img.post moves the cache write and setImageBitmap back onto the view's
                    // thread, where views must be touched.
                    img.post(new Runnable() {
                        @Override
                        public void run() {
                            // Kept in the row, so later redraws do not download again.
                            map.put("deviceBitmap", bitmap);
                            // Compares against the tag, not the position. A null result is cached
                            // as null, so the next bind of that row downloads again.
                            if (url.equals(img.getTag())) {
                                img.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }.start();
        }
        return view;
    }

    public class ViewHolder {
        private ImageView img;
        private TextView name;
        private TextView clazzType;
    }
}
