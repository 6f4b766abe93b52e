/*
 * Grid adapter for audio albums. Each cell shows the album name, its track count and a cover image
 * loaded by Picasso, with a fallback drawable shown both while loading and on error. Cells reuse
 * their views through a ViewHolder stored in the row's tag.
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
import com.talmetia.ssdm.model.AudioAlbumItems;

import java.util.ArrayList;

public class AudioAlbumListGridViewAdapter extends ArrayAdapter<AudioAlbumItems> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<AudioAlbumItems> data = new ArrayList<AudioAlbumItems>();
    public AudioAlbumListGridViewAdapter(Context context, int layoutResourceId,
                                         ArrayList<AudioAlbumItems> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, because its layout inflater is fetched through a cast.
        // A recycled row skips inflation and reuses the holder stored in its tag.
        View row = convertView;
        ViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.imageTitle = (TextView) row.findViewById(R.id.img_text);
                    holder.txtimagecount=(TextView)row.findViewById(R.id.txtimagecount);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        AudioAlbumItems item = data.get(position);
        holder.imageTitle.setText(item.getName());
        // A count of 5 shows as "5 Track"; no plural form is chosen.
        holder.txtimagecount.setText(item.getAudio_count()+" Track");
        // Picasso cancels any earlier load into this ImageView, so a recycled cell doesn't end up
        // with the previous album's cover.
        Picasso.get()
                .load(data.get(position).getImage())
                .error(context.getResources().getDrawable(R.drawable.audio_play_bg))
                .placeholder(context.getResources().getDrawable(R.drawable.audio_play_bg))
                .into(holder.image);
        return row;
    }
    static class ViewHolder {
        TextView imageTitle;
        TextView txtimagecount;
        ImageView image;
    }
}
