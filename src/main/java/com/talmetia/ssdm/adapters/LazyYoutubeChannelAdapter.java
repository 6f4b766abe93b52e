/*
 * Adapter that turns a list of channel videos into rows. Each row shows the title, description,
 * view count, duration, a thumbnail loaded through ImageLoader and an age label such as "Before 3
 * weeks". The age is the whole number of days between today and the date part of publishedAt,
 * mapped to years, months, weeks or days. Tapping the clip area or the thumbnail opens
 * VideoplayingActivity with the row's videoid extra.
 */
package com.talmetia.ssdm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetia.ssdm.R;
import com.talmetia.ssdm.VideoplayingActivity;
import com.talmetia.ssdm.model.ImageLoader;
import com.talmetia.ssdm.model.chanelldatalist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LazyYoutubeChannelAdapter extends BaseAdapter {

     /**
      * Read by position in getView and in the click listeners, so it must not change size while
      * the list shows it.
      */
     private ArrayList<chanelldatalist> items;
     public ImageLoader imageLoader;
     String photost;
    /**
     * Overwritten on every getView call, so these fields only hold the views of the row being
     * bound at that moment.
     */
    TextView txtBottom1,txtBottom2,textViewdesc,textViewtitle,txttimeduration;
    RelativeLayout imageNews,relativeClip;
    ImageView imgvideoitem;
    private Activity activity;
    /**
     * Static, so each new adapter replaces it with its own activity's inflater.
     */
    private static LayoutInflater inflater=null;
    public LazyYoutubeChannelAdapter(Activity a, ArrayList<chanelldatalist> items) {
         activity = a;
        inflater = (LayoutInflater)activity.
				            	   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         this.items=items;
		        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position rather than the item, so code that needs the video must index items
     * itself.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
	   public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Recycled rows skip inflation, but every child view is looked up again because no holder
        // is stored.
        if(convertView==null)
            vi = inflater.inflate(R.layout.single_youtubelist, null);

         imageNews=(RelativeLayout)vi.findViewById(R.id.imageNews);
		    textViewtitle=(TextView)vi.findViewById(R.id.textViewtitle);
		    textViewdesc=(TextView)vi.findViewById(R.id.textViewdesc);
		    txtBottom1=(TextView)vi.findViewById(R.id.txtBottom1);
		    txtBottom2=(TextView)vi.findViewById(R.id.txtBottom2);
		    relativeClip=(RelativeLayout)vi.findViewById(R.id.relativeClip);
         txttimeduration=(TextView)vi.findViewById(R.id.txttimeduration);
            imgvideoitem=(ImageView)vi.findViewById(R.id.imgvideoitem);
         textViewtitle.setText(items.get(position).getTitle());
		    textViewdesc.setText(items.get(position).getDescription());
		   BitmapDrawable background = new BitmapDrawable(items.get(position).getDefaultimg());
		    imageNews.setBackgroundDrawable(background);
            Log.i("videoviews",items.get(position).getVideoViews()+"views");

            txtBottom1.setText(items.get(position).getVideoViews());
           txttimeduration.setText(items.get(position).getVideoLangth());
            Log.i("image",items.get(position).getImage());
            imageLoader.DisplayImage(items.get(position).getImage(), imgvideoitem);
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            // publishedAt starts with the yyyy-MM-dd date
            String publisheddate=items.get(position).getPublishedAt().substring(0,10);
            Date date=new Date();
            try {
                String cdate=dateformat.format(date);
                System.out.println(cdate);
                //converting strings to date
                Date today=dateformat.parse(cdate);
                Date published = dateformat.parse(publisheddate);

                System.out.println(published);
                //formating dates to string
                System.out.println(dateformat.format(today));
                System.out.println(dateformat.format(published));
                //date different is the diffrance between two dates
                long diff = today.getTime() - published.getTime();
                System.out.println(""+diff/(24*60*60*1000));

                // Integer division by the milliseconds in a day: a video published on the 1st and
                // viewed on the 22nd gives 21 days.
                int diffdays= (int) (diff/(24*60*60*1000));
                System.out.println(""+diffdays);
                // Thresholds are checked from largest to smallest. 400 days gives 400 / 365 = 1,
                // "Year ago"; 800 gives "Before 2 years"; 45 gives 45 / 30 = 1, "Month ago"; 20
                // gives 20 / 7 = 2, "Before 2 weeks"; 3 gives "Before 3 days".
                if (diffdays>=365){
                    int days = diffdays/365;
                    if (days==1){
                        txtBottom2.setText("Year ago");
                    }else{
                        txtBottom2.setText("Before "+days+" years");
                    }
                }else if (diffdays<365&&diffdays>=30){
                    int days = diffdays/30;
                    if (days==1){
                        txtBottom2.setText("Month ago");
                    }else{
                        txtBottom2.setText("Before "+days+" months");
                    }

                }else if (diffdays<30&&diffdays>=7){
                    int days = diffdays/7;
                    if (days==1){
                        txtBottom2.setText("Week ago");
                    }else{
                        txtBottom2.setText("Before "+days+" weeks");
                    }
                }else if (diffdays==0){

                    txtBottom2.setText("Today");

                }else if (diffdays==1){
                    txtBottom2.setText("Day ago");

                }else{
                    txtBottom2.setText("Before "+diffdays+" days");


                }

            } catch (ParseException ex) {
                // On a parse failure txtBottom2 is left unchanged, so a recycled row keeps the
                // previous video's age.
                ex.printStackTrace();
            }
		    // Both listeners capture the final position, so each recycled row opens the video it
		    // is currently bound to.
		    relativeClip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent it=new Intent(activity, VideoplayingActivity.class);
						it.putExtra("videoid",items.get(position).getVideoid());
                    Log.i("videoid",items.get(position).getVideoid());
						activity.startActivity(it);

				}
			});
            imgvideoitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it=new Intent(activity, VideoplayingActivity.class);
                    it.putExtra("videoid",items.get(position).getVideoid());
                    Log.i("videoid",items.get(position).getVideoid());
                    activity.startActivity(it);

                }
            });
        return vi;
    }

}
