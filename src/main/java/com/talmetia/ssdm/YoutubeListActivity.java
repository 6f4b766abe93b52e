/*
 * Shows a channel's videos as a scrolling list, fetched one page at a time from the YouTube Data
 * API under the youtubeapi base URL. onCreate checks for a network and calls Init. Init's
 * AsyncTask shows a blocking dialog, runs myasync off the main thread, then rebuilds the list
 * adapter. myasync requests one search page with the stored nextpagetoken, then makes one details
 * request per video for views and duration, and appends each video to channelitemslist. A Load
 * More footer calls Init again, so pages build up in shared fields: nextpagetoken, hidefooter,
 * channelitemslist and the static getsetitems.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talmetia.ssdm.adapters.LazyYoutubeChannelAdapter;
import com.talmetia.ssdm.model.Getsetdataforchannel;
import com.talmetia.ssdm.model.chanelldatalist;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.joda.time.Period;
import org.joda.time.Seconds;
import org.joda.time.format.ISOPeriodFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeListActivity extends Activity {
    Activity activity;
    ListView lv;
    int startpos = 0;
    /**
     * Empty for the first page. myasync replaces it with each response's nextPageToken and keeps
     * the old value when a response has none.
     */
    String nextpagetoken = "";
    /**
     * Sent as maxResults and also compared with the item count: only a page of exactly 10 items
     * that also has a next token keeps Load More.
     */
    int maxvideo = 10;
    /**
     * Set by myasync after each page and read in onPostExecute; true suppresses the Load More
     * footer.
     */
    boolean hidefooter = false;
    ImageButton imgbtnback;
    /**
     * Created once in onCreate and appended to by every myasync call, so it holds the videos of
     * every page loaded so far, in load order.
     */
    ArrayList<chanelldatalist> channelitemslist;
    /**
     * Static and reset in onCreate. myasync adds one entry per fully parsed page, but
     * onPostExecute reads only the first entry's video list.
     */
    public static ArrayList<Getsetdataforchannel> getsetitems;
    ProgressDialog pd;
    Button btnLoadMore;
    LinearLayout llimgbtnback;
    ContextThemeWrapper themedContext;
    /**
     * Base URL for both the search and the details requests, read from the ssdm.youtube.api system
     * property, with the public Google APIs host as the default.
     */
    String youtubeapi = System.getProperty("ssdm.youtube.api", "https://www.googleapis.com");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_page_view);

        activity = this;
        lv = (ListView) findViewById(R.id.youtubevideolistview);
        imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
        channelitemslist = new ArrayList<>();
        getsetitems = new ArrayList<>();
        llimgbtnback=(LinearLayout)findViewById(R.id.llimgbtnback);
        // Uses a Holo dialog theme on API 11 and above and a plain light theme below that. The
        // progress dialog in Init is built with this context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }else {
            themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);

        }
        imgbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
            }
        });
        llimgbtnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
            }
        });
        // Loading starts only when a network is active, available and connected. Otherwise a toast
        // appears and the list stays empty.
        ConnectivityManager conMgrLogin = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        if (conMgrLogin.getActiveNetworkInfo() != null
                && conMgrLogin.getActiveNetworkInfo().isAvailable()
                && conMgrLogin.getActiveNetworkInfo().isConnected()) {
            Init();
        }else {
            Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG).show();

        }

    }
    /**
     * Performs a blocking GET and returns the response body. It returns an empty string when the
     * status isn't 200 or when any step throws. Callers parse the result in their own try block,
     * so a failed request shows up there as a parse failure.
     */
    public String readUrl(String stringUrl) {



        String body = "";

        try
        {
            URL url = new URL(stringUrl);
            HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
            urlcon.setRequestProperty("Content-Type", "application/json");
            urlcon.setRequestProperty("Accept", "application/json");
            urlcon.setRequestMethod("GET");
            if (urlcon.getResponseCode() == HttpURLConnection.HTTP_OK)
            {

                BufferedInputStream instr = new BufferedInputStream(urlcon.getInputStream());
              body = convertInputStreamToString(instr);

                // body is assigned before parsing, so it is still returned if parseResult
                // throws. That exception is swallowed by the catch below.
                parseResult(body);
            }

        }
        catch (Exception ex)
        {
        }
        return body;

    }
    private String[] blogTitles;
    /**
     * Only checks that the body has a posts array and sizes blogTitles by it. A response without
     * one makes optJSONArray return null, and the resulting NullPointerException passes this
     * JSONException catch and reaches readUrl's catch.
     */
    private void parseResult(String result) {
        try {
            JSONObject response = new JSONObject(result);
            JSONArray posts = response.optJSONArray("posts");
            blogTitles = new String[posts.length()];

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Joins the lines with no separator, which keeps JSON intact. A read error stops reading and
     * returns what was read so far, and the stream is closed in both cases.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while ((line = bufferedReader.readLine()) != null)
                result += line;
        }catch (IOException ex) {
            ex.printStackTrace();
        }



        /* Close Stream */
        if(null!=inputStream)
        {
            inputStream.close();
        }
        return result;
    }
    /**
     * Each call starts one page load. The Load More handler removes the footer before calling this
     * again, so at most one footer is present.
     */
    private void Init() {
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                // Not cancelable, so the back key can't dismiss it while the page loads.
                pd=new ProgressDialog(themedContext);
                pd.setMessage("Please wait");
                pd.setCancelable(false);
                pd.show();
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... params) {

                // Runs on the worker thread and updates the activity's fields, which onPostExecute
                // reads after this returns.
                myasync( nextpagetoken);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                pd.dismiss();
                // Empty when no page has parsed yet, for example when the first request failed.
                // The list then gets no adapter and no footer.
                if (getsetitems.isEmpty()) {
                    return;
                }
                // Saved before the adapter is replaced and restored after it, so loading another
                // page keeps the reader's place instead of jumping back to the top.
                int firstVisiblePosition = lv.getFirstVisiblePosition();
                // The footer appears only if the list has items and the last page was full. It is
                // added before setAdapter: below API 19 only that order wraps the adapter for it.
                if (getsetitems.get(0).getChanneldatalist().size()>0&&!hidefooter) {
                    btnLoadMore=new Button(activity);
                    btnLoadMore.setBackgroundResource(R.color.home_layout_color);
                    btnLoadMore.setTextSize(20);
                    btnLoadMore.setText("Load More");
                    btnLoadMore.setTextColor(Color.WHITE);
                    lv.addFooterView(btnLoadMore);
                    btnLoadMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConnectivityManager conMgrLogin = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                            if (conMgrLogin.getActiveNetworkInfo() != null
                                    && conMgrLogin.getActiveNetworkInfo().isAvailable()
                                    && conMgrLogin.getActiveNetworkInfo().isConnected()) {
                                // The footer is removed before the next load. onPostExecute adds a
                                // fresh one only if the new page was full.
                                btnLoadMore.setVisibility(View.GONE);
                                lv.removeFooterView(btnLoadMore);
                                Init();
                            }else {
                                Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG).show();

                            }

                        }
                    });

                }
                // The adapter gets a copy: the next page's worker adds to the list while this one
                // is on screen.
                lv.setAdapter( new LazyYoutubeChannelAdapter(YoutubeListActivity.this, new ArrayList<>(getsetitems.get(0).getChanneldatalist())));
                lv.setSelectionFromTop(firstVisiblePosition, 0);

            }
        }.execute();


    }


    @Override
    protected void onDestroy() {
        // A screen rotated or closed while the videos load takes its dialog along; the dismiss
        // in onPostExecute then does nothing.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    int positionn=0;

    private void myasync( String pagetoken) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Log.i("urlcheck", "https://www.googleapis.com/youtube/v3/search?channelId=" +
                "UCJOF1ijICDRsKTlwESYM8uw"+"&part=snippet,id&order=date&maxResults=" +
                maxvideo+"&pageToken="+pagetoken);


        // Search request for one page of the channel's newest items (order=date), continuing from
        // pagetoken.
        String searchresponse = readUrl(youtubeapi + "/youtube/v3/search?key=YOUR_API_KEY&channelId=" +
                "UCJOF1ijICDRsKTlwESYM8uw"+"&part=snippet,id&order=date&maxResults=" +
                maxvideo+"&pageToken="+pagetoken);

        try{
            Log.i("readTwitterFeed",searchresponse);
            JSONObject youtubeobjectresponse = new JSONObject(searchresponse);
try {
    // A missing token makes getString throw. The empty catch keeps the previous token in place.
    this.nextpagetoken=youtubeobjectresponse.getString("nextPageToken");
}catch (Exception e){

}

            JSONArray youtubeitemsarray = youtubeobjectresponse.getJSONArray("items");
            Getsetdataforchannel getsetDataForYotube = new Getsetdataforchannel();
            // A short page, or one without nextPageToken, means no more results, so hidefooter
            // suppresses Load More.
            if (youtubeitemsarray.length()==maxvideo&&youtubeobjectresponse.has("nextPageToken")){
                hidefooter=false;
            }else{
                hidefooter=true;
            }
            // Only items whose id has a videoId are kept. Other search results, such as channel or
            // playlist entries, are skipped.
            for (int i = 0; i < youtubeitemsarray.length(); i++) {
                 chanelldatalist videoitem = new  chanelldatalist();
                JSONObject snippetobjcet;
                JSONObject itemobject= youtubeitemsarray.getJSONObject(i);
                JSONObject idobject = itemobject.getJSONObject("id");

                if (idobject.has("videoId")) {
                    videoitem.setVideoid(idobject.getString("videoId"));
                    snippetobjcet = itemobject.getJSONObject("snippet");
                    videoitem.setPublishedAt(snippetobjcet.getString("publishedAt"));
                videoitem.setTitle(snippetobjcet.getString("title"));
                videoitem.setDescription(snippetobjcet.getString("description"));
                    Log.i("publishedAt",snippetobjcet.getString("publishedAt"));
                    Log.i("title",snippetobjcet.getString("title"));
                    Log.i("description",snippetobjcet.getString("description"));

                // Only the default thumbnail is used. If any snippet field is missing, the
                // exception goes to the outer catch and the rest of this page is dropped,
                // including its add to getsetitems. Videos already appended stay in
                // channelitemslist.
                JSONObject thumbnail = snippetobjcet.getJSONObject("thumbnails");
                JSONObject defaultobj = thumbnail.getJSONObject("default");
                videoitem.setImage(defaultobj.getString("url"));
                    String videoid = idobject.getString("videoId");
                    Log.i("sss", videoid);


                    // One extra request per video, run one after another, to fetch the statistics
                    // and contentDetails that search results lack.
                    String detailsresponse = readUrl(youtubeapi + "/youtube/v3/videos?id=" + videoid + "&key=YOUR_API_KEY&part=snippet,contentDetails,statistics,status");

                    Log.i("photourl", detailsresponse);
                    try {
                        JSONObject responseobjectduration = new JSONObject(detailsresponse);
                        JSONArray youtubeitemsarrayduration = responseobjectduration.getJSONArray("items");
                        // Reads only the first item, since the request asks for a single id. An
                        // empty items array throws and is caught below.
                        JSONObject videodetails = youtubeitemsarrayduration.getJSONObject(0);

                        JSONObject statisticsobject = videodetails.getJSONObject("statistics");
                        String videoviews = statisticsobject.getString("viewCount");
//"duration": "PT8M47S",
                        JSONObject contentDetailsobject = videodetails.getJSONObject("contentDetails");
                        String pt = contentDetailsobject.getString("duration");

                        // Converts the ISO 8601 duration to minutes. PT8M47S is 527 seconds, and
                        // 527 / 60 = 8.783, which ##.## formats as 8.78 using the default locale's
                        // decimal sign.
                        Period period = ISOPeriodFormat.standard().parsePeriod(pt);
                        Seconds sec = period.toStandardSeconds();
                        System.out.println(sec.getSeconds());

                        float seconds = sec.getSeconds();

                        // length in minutes
                        float minutes = seconds / 60;

                        String minutestext = new DecimalFormat("##.##").format(minutes);

                        Log.i("@@@seconds", minutestext);


                        videoitem.setVideoViews(videoviews + " Views");
                        videoitem.setVideoLangth(minutestext);
                    }catch (Exception e){
                        videoitem.setVideoViews("");
                        videoitem.setVideoLangth("");

                    }

                channelitemslist.add(videoitem);

                getsetDataForYotube.setChanneldatalist(channelitemslist);

                positionn++;
            }

        }

        // Reached only when the whole page parsed; onPostExecute then finds getsetitems non-empty.
        getsetitems.add(getsetDataForYotube);
        Log.i("sizelist", getsetitems.get(0).getChanneldatalist().size() + "");


    } catch(Exception e){

        e.printStackTrace();
    }
    }





}
