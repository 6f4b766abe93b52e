/*
 * Shows the tithi calendar as one scrolling list grouped into titled sections, with a pinned
 * header for the section at the top. Data.getAllData supplies the sections as pairs of a title and
 * its entries, and the inner adapter flattens them into one position range. Every position and
 * section lookup walks that list the same way. onCreate builds the adapter, then scrolls to the
 * entry whose date is today. Each row highlights today and shows the day number and a three-letter
 * weekday. The back button and its surrounding layout both lead to onBackPressed.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetia.ssdm.amazingListview.AmazingAdapter;
import com.talmetia.ssdm.amazingListview.AmazingListView;
import com.talmetia.ssdm.model.Composer;
import com.talmetia.ssdm.model.Data;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class TithiCalendarActivity extends Activity {
    Activity activity;
    ImageButton imgbtnback;
    /**
     * Set by getAmazingView to the position of today's row whenever that row is drawn.
     */
    int myscrollpos=0;
    Timer timer;
    private final long DELAY = 1000;
    LinearLayout llimgbtnback;
    LayoutInflater inflater;
    AmazingListView lsComposer;
    SectionComposerAdapter adapter;
    Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tithi_calendar_view);
        activity = this;

        // The asset font is applied to tithi names and to both section header views.
        tf = Typeface.createFromAsset(getAssets(), "SHRUTIB.TTF");
        lsComposer = (AmazingListView) findViewById(R.id.lsComposer);

        // Inflated against the list but not attached; configurePinnedHeader fills it for whichever
        // section is on top.
        lsComposer.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_composer_header, lsComposer, false));

        adapter = new SectionComposerAdapter();

        lsComposer.setAdapter(adapter);
        imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
        llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        Calendar calc = Calendar.getInstance();
        SimpleDateFormat readDate = new SimpleDateFormat(
                "dd-MM-yyyy");
        // The format must match the Composer.date strings (two-digit day and month, four-digit
        // year), because matching is plain string equality.
        String todaydate = readDate.format(calc.getTime());
        // scroll so that today's entry is shown just below the top row
        for (int i = 0; i < lsComposer.getCount(); i++) {
            // The first match stops the search; with no match the list stays at its top.
            Composer itemcomposer = (Composer) lsComposer.getItemAtPosition(i);
            if (itemcomposer.date.equals(todaydate)) {

                lsComposer.setSelectionFromTop(i-1, 0);
                break;
            }
        }

        imgbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        llimgbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        lsComposer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }

        });


    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
    }

    /**
     * Flattens the sections into one index range. Example with section sizes [3, 2]: getCount is
     * 5, position 4 falls in section 1 at item 1, and getPositionForSection(1) is 3.
     */
    class SectionComposerAdapter extends AmazingAdapter {
        List<Pair<String, List<Composer>>> all = Data.getAllData();

        @Override
        public int getCount() {
            int res = 0;
            for (int i = 0; i < all.size(); i++) {
                res += all.get(i).second.size();
            }
            return res;
        }

        @Override
        public Composer getItem(int position) {
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    return all.get(i).second.get(position - c);
                }
                c += all.get(i).second.size();
            }
            // Reached for positions that are negative or at least getCount.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected void bindSectionHeader(View convertView, int position, boolean displaySectionHeader) {


            if (displaySectionHeader) {
                convertView.findViewById(R.id.header).setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView) convertView.findViewById(R.id.header);
                lSectionTitle.setTextSize(20);
                lSectionTitle.setTypeface(tf);
                lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
            } else {
                convertView.findViewById(R.id.header).setVisibility(View.GONE);
            }

        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            // Reuses a recycled row when given one; otherwise it inflates a new row without a
            // parent.
            if (res == null) res = inflater.inflate(R.layout.item_composer, null);
            TextView lName = (TextView) res.findViewById(R.id.lName);
            final TextView txtdate = (TextView) res.findViewById(R.id.txtdate);
            LinearLayout lldescoftodo = (LinearLayout) res.findViewById(R.id.lldescoftodo);
            TextView txtdayofweek = (TextView) res.findViewById(R.id.txtdayofweek);
            Composer composer = getItem(position);
            lName.setTypeface(tf);
            lName.setText(composer.tithi);
            Calendar calc = Calendar.getInstance();
            SimpleDateFormat readDate = new SimpleDateFormat(
                    "dd-MM-yyyy");
            String todaydate = readDate.format(calc.getTime());
            Log.i("todaydate", todaydate);
            Log.i("tithidate", composer.date);
            // INVISIBLE rather than GONE keeps the space, so the names still line up.
            if (composer.showdate) {
                txtdate.setVisibility(View.VISIBLE);
                txtdayofweek.setVisibility(View.VISIBLE);

            } else {
                txtdate.setVisibility(View.INVISIBLE);
                txtdayofweek.setVisibility(View.INVISIBLE);
            }
            // Both branches set every color and background because rows are recycled, and a row
            // once drawn as today would otherwise keep its highlight.
            if (composer.date.equals(todaydate)) {
                myscrollpos=position;

                lName.setTextColor(Color.parseColor("#ffffff"));
                txtdate.setTextColor(Color.parseColor("#98180F"));
                txtdayofweek.setTextColor(Color.parseColor("#98180F"));
                lldescoftodo.setBackgroundDrawable(getResources().getDrawable(R.drawable.homelaycolorbgboxborder));

            } else {
                lName.setTextColor(Color.parseColor("#000000"));
                txtdate.setTextColor(getResources().getColor(R.color.darker_gray));
                txtdayofweek.setTextColor(getResources().getColor(R.color.darker_gray));
                lldescoftodo.setBackgroundDrawable(getResources().getDrawable(R.drawable.graybgboxborder));
            }
            // The first part of the dd-MM-yyyy string is the day number.
            String[] tithidate = composer.date.split("-");
            txtdate.setText(tithidate[0]);

            // getWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7) with slot 0 empty, so
            // DAY_OF_WEEK indexes it directly; "Monday" becomes "MON".
            String[] weekdays = new DateFormatSymbols().getWeekdays();

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            // If parsing fails, the calendar keeps the current time, so the row shows today's
            // weekday.
            try {
                try {
                    calendar.setTime(sdf.parse(composer.date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } catch (android.net.ParseException e) {
                e.printStackTrace();
            }
            Log.i("day", tithidate[0] + "datetime");
            txtdayofweek.setText(weekdays[calendar.get(Calendar.DAY_OF_WEEK)].substring(0, 3).toUpperCase());


            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            TextView lSectionHeader = (TextView) header;
            lSectionHeader.setTypeface(tf);
            lSectionHeader.setTextSize(20);
            lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
            lSectionHeader.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        @Override
        public int getPositionForSection(int section) {
            if (section < 0) section = 0;
            if (section >= all.size()) section = all.size() - 1;
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (section == i) {
                    return c;
                }
                c += all.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    return i;
                }
                c += all.get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            String[] res = new String[all.size()];
            for (int i = 0; i < all.size(); i++) {
                res[i] = all.get(i).first;
            }
            return res;
        }

        @Override
        protected void onNextPageRequested(int page) {


        }
    }

}
