/*
 * Fills each cell of an audio sections grid with the item's name and its image, which Picasso
 * loads from the item's image URL, showing audio_play_bg while loading and on failure. getView
 * inflates the row layout only when the grid hands it no recycled view. Otherwise it takes the
 * ViewHolder stored as the row's tag, so each row view runs findViewById only once.
 */
package com.talmetia.ssdm.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talmetia.ssdm.R;
import com.talmetia.ssdm.model.AudioSectionItems;

import java.util.ArrayList;

/**
 * Audio sections grid adapter (image and name) with view-holder reuse. context must be an
 * Activity because the inflater is taken by casting it.
 */
public class AudioAlbumGridViewAdapter extends ArrayAdapter<AudioSectionItems> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<AudioSectionItems> data = new ArrayList<AudioSectionItems>();
    public AudioAlbumGridViewAdapter(Context context, int layoutResourceId,
                                     ArrayList<AudioSectionItems> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.imageTitle = (TextView) row.findViewById(R.id.img_text);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // position indexes the same list the superclass counts, so every position up to getCount()
        // - 1 is in range.
        AudioSectionItems item = data.get(position);
        holder.imageTitle.setText(item.getName());
        // Picasso replaces any earlier request aimed at the same ImageView, so a recycled row
        // never ends up showing the previous item's image.
        Picasso.get()
                .load(item.getImage())
                .error(context.getResources().getDrawable(R.drawable.audio_play_bg))
                .placeholder(context.getResources().getDrawable(R.drawable.audio_play_bg))
                .into(holder.image);
        return row;
    }
    /**
     * Caches the two child views of one row view; the row keeps it as its tag between getView
     * calls.
     */
    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
    }
}
