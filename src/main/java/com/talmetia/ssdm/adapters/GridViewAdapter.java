/*
 * Fills each home grid tile with an ImageItem's title and bitmap, taken from the list given at
 * construction. A row view is inflated from layoutResourceId only when the grid offers no recycled
 * one. A recycled view brings its ViewHolder back through its tag, so each row view looks up its
 * two children just once.
 */
package com.talmetia.ssdm.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetia.ssdm.R;
import com.talmetia.ssdm.model.ImageItem;

import java.util.ArrayList;

/**
 * Home grid adapter: each tile shows its image with its name below it.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    /**
     * Supplies the layout inflater; the constructor takes an Activity, so no cast is needed here.
     */
    Activity activity;
    private int layoutResourceId;
    private ArrayList<ImageItem> data = new ArrayList<ImageItem>();

    public GridViewAdapter(Activity context, int layoutResourceId,
                           ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.activity = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imageTitle = (TextView) row.findViewById(R.id.img_text);
            holder.image = (ImageView) row.findViewById(R.id.image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        ImageItem item = data.get(position);
        holder.imageTitle.setText(item.getTitle());
        // The bitmap is already in memory, so it is set at once with no placeholder; a null bitmap
        // leaves the ImageView empty.
        holder.image.setImageBitmap(item.getImage());
        return row;
    }

    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
    }
}
