/*
 * Grid adapter for photo albums. Each cell shows the album name, its image count padded to two
 * digits and a preview image loaded by Picasso, with a loading drawable as placeholder and on
 * error. Cells reuse their views through a ViewHolder kept in the row's tag, and the caption
 * layout is drawn at 70% opacity.
 */
package com.talmetia.ssdm.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talmetia.ssdm.R;
import com.talmetia.ssdm.model.PhotoGalleryItems;

import java.util.ArrayList;

public class PhotoGridViewAdapter extends ArrayAdapter<PhotoGalleryItems> {
    private Context context;
    Activity activity;
    private int layoutResourceId;
    private ArrayList<PhotoGalleryItems> data = new ArrayList<PhotoGalleryItems>();


    /**
     * Takes an Activity, whose layout inflater getView uses to build new cells.
     */
    public PhotoGridViewAdapter(Activity context, int layoutResourceId,
                                ArrayList<PhotoGalleryItems> data) {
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
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.txtimagecount=(TextView)row.findViewById(R.id.txtimagecount);
            holder.imageTitle = (TextView) row.findViewById(R.id.img_text);
            holder.llout = (LinearLayout) row.findViewById(R.id.llout);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.llout.setAlpha(0.7f);
        PhotoGalleryItems photoitems = data.get(position);
        holder.imageTitle.setText(photoitems.getGalleryalbumname());
        // String.valueOf measures a null count as "null" instead of throwing. For example, 7 shows
        // as "07" and 12 shows as "12". An empty value matches neither branch, so a recycled row
        // keeps its previous count text.
        String imagecounttext= String.valueOf(photoitems.getGalleryimagecount());

        // single-digit counts get a leading zero
        if (imagecounttext.length()>1){
            holder.txtimagecount.setText(photoitems.getGalleryimagecount());

        }else if (imagecounttext.length()==1){
            holder.txtimagecount.setText("0"+photoitems.getGalleryimagecount());

        }
        // Picasso cancels any earlier load into this ImageView, so a recycled cell shows only the
        // current album's preview.
        Picasso.get()
                .load(photoitems.getPhotogallerypreviewimgurl())
                .error(activity.getResources().getDrawable(R.drawable.loading))
                .placeholder(activity.getResources().getDrawable(R.drawable.loading))
                .into(holder.image);
        return row;

    }

    static class ViewHolder {
        TextView imageTitle,txtimagecount;
        ImageView image;
        LinearLayout llout;
    }
}
