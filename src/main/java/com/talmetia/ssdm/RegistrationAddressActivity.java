/*
 * Collects a registrant's primary address and, when the checkbox is ticked, a secondary one, then
 * passes both on with the values received from the previous screen to
 * RegistrationPersonalDetailsActivity. On creation one web request fetches every country, state,
 * district and taluka into parallel lists. Each location row opens a searchable list dialog
 * narrowed to the parent chosen above it, and the picked entry's id is kept in a string field.
 * When the preference loginprefforchhatedi is true, a second task fills the form from the login
 * response in the intent, and it starts only after the location lists have loaded. District and
 * taluka rows show only for country id "99", and Next checks the fields in screen order before
 * starting the next activity.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetia.ssdm.model.CallWebServiceReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in fields that the anonymous listeners and tasks below share. The primary
 * and secondary blocks follow one pattern but have separate labels, dialogs and id strings. The
 * master lists, the display lists, pd, addressadapter and text_sort are shared by both blocks, so
 * whichever picker ran last decides their contents.
 */
public class RegistrationAddressActivity extends Activity
{
    /**
     * Set to this in setupviews. Listeners use it as the Context for dialogs, toasts and adapters,
     * because inside an anonymous class the word this would refer to the listener, not the
     * activity.
     */
    Activity activity;
    /**
     * Created in setupviews and used only for its checknullvalue helper while the login record is
     * copied; the location request calls the static excutePost on the class instead.
     */
    CallWebServiceReader cws;
    /**
     * One progress dialog field for every task. Each onPreExecute stores a new dialog here and
     * each onPostExecute dismisses whatever the field holds at that moment, so two tasks that
     * overlap share the field.
     */
    ProgressDialog pd;
    /**
     * Built in setupviews and passed to every ProgressDialog, so the progress dialogs take this
     * theme and not the activity's.
     */
    ContextThemeWrapper themedContext;
    /**
     * Opened in setupviews; its loginprefforchhatedi flag is read twice, once after the lists load
     * to start the prefill and once in Next to decide whether the login response is passed on.
     */
    SharedPreferences ssdmpref;
    ImageButton imgbtnback;
    LinearLayout llimgbtnback;
    Button btnregistrationnext;
    /**
     * Primary address inputs. Next requires city, pincode and the first two lines; the third and
     * fourth lines are sent even when empty.
     */
    EditText edtcity,edtpincode,edtpriaddreaaslineone,edtpriaddreaaslinetwo,edtpriaddreaaslinethird,edtpriaddreaaslinefour;
    /**
     * Secondary address inputs, checked and sent with real values only while secondaryaddressflag
     * is true.
     */
    EditText edtcitysec,edtpincodesec,edtsecaddreaaslineone,edtsecaddreaaslineonetwo,edtsecaddreaaslineonethree,edtsecaddreaaslineonefour;
    /**
     * Labels showing the picked names. The lower pickers and Next compare them with the Select_
     * string resources to tell whether a level has been chosen, so a label's text counts as the
     * selection state.
     */
    TextView txtcountrynamespin,txtstatenamespin,txtdistrictnamespin,txttalukanamespin;
    /**
     * Tappable rows that open the primary pickers; districtll and talukoll are hidden unless the
     * primary country id is "99".
     */
    LinearLayout countryll,statell,districtll,talukoll;
    /**
     * Secondary labels, read the same way as the primary ones but by the secondary pickers and by
     * the secondary half of Next.
     */
    TextView txtcountrynamespinsec,txtstatenamespinsec,txtdistrictnamespinsec,txttalukanamespinsec;
    /**
     * Secondary rows; districtllsec and talukollsec follow the secondary country id, not the
     * primary one.
     */
    LinearLayout countryllsec,statellsec,districtllsec,talukollsec;
    /**
     * Container of the secondary block, made visible only while the checkbox is ticked or the
     * stored record says a secondary address exists.
     */
    LinearLayout displayonweblinearlayout;
    /**
     * Checkbox whose button drawable is swapped by hand between check and uncheck together with
     * the visibility above.
     */
    CheckBox checkboxsecaddress;
    /**
     * True while the secondary block is in use. The checkbox listener and the prefill set it; Next
     * reads it to decide both whether to check the secondary fields and which values to send.
     */
    boolean secondaryaddressflag=false;

    /**
     * Master lists filled by getloactions. Lists with the same prefix are parallel: index i of
     * countryid and countryname describe one country, and stateid, statename and statecountryid
     * describe one state and its parent country id at the same index.
     */
    ArrayList<String> countryid,countryname,stateid,statename,statecountryid;
    /**
     * Parallel district lists; districtstateid at index i is the state id of the district at index
     * i, which the district pickers filter on.
     */
    ArrayList<String> districtid,districtname,districtstateid;
    /**
     * Parallel taluka lists; talukodistrictid links each taluka to its district id for the taluka
     * pickers' filter.
     */
    ArrayList<String> talukaid,talukaname,talukodistrictid;
    /**
     * Primary picker dialogs, rebuilt on every tap and kept in fields so the nested back and item
     * listeners can dismiss them.
     */
    Dialog countrydialog,statedialog,districtdialog,talukadialog;
    /**
     * Subsets of the master lists for the current parent. Every state picker creates new lists
     * here before filtering, and the primary and secondary pickers use the same fields, so these
     * hold whatever the most recently opened picker collected.
     */
    ArrayList<String> displaystateid,displaystatename,displaystatecountryid;
    /**
     * District subset, rebuilt the same way by both district pickers and read by their item
     * listeners to map a tapped name back to its id.
     */
    ArrayList<String> displaydistrictid,displaydistrictname,displaydistrictstateid;
    /**
     * Taluka subset, rebuilt by both taluka pickers.
     */
    ArrayList<String> displaytalukaid,displaytalukaname,displaytalukodistrictid;
    /**
     * Ids picked for the primary address. They start as empty strings, are set by the pickers or
     * by the prefill, drive the next level's filter, and are sent as extras by Next; an id never
     * picked goes out empty.
     */
    String countryidstr="",stateidstr="",districtidstr="",talukaidstr="";
    /**
     * Secondary picker dialogs, rebuilt on every tap like the primary ones.
     */
    Dialog countrydialogsec,statedialogsec,districtdialogsec,talukadialogsec;
    /**
     * Secondary ids; they filter the secondary pickers and are sent by Next only while
     * secondaryaddressflag is true.
     */
    String countryidstrsec="",stateidstrsec="",districtidstrsec="",talukaidstrsec="";

    /**
     * Primary values copied from the login response on a background thread, then applied to the
     * views and id fields in onPostExecute; they stay null until a successful copy.
     */
    String updateprimarycountryname,updateprimarycountryid,updateprimarystatename,updateprimarystateid,updateprimarydistrictname,updateprimarydistrictid,updateprimarytalukoname,updateprimarytalukoid,updateprimaryaddresslineone,updateprimaryaddresslinetwo,updateprimaryaddresslinethree,updateprimaryaddresslinefour,updateprimarycity,updateprimarypincode ;
    /**
     * Secondary values from the same record, plus secondaddressflagvalue, which is read last and
     * decides both whether the prefill is applied and whether the secondary block starts open.
     */
    String updatesecondarycountryname,updatesecondarycountryid,updatesecondarystatename,updatesecondarystateid,updatesecondarydistrictname,updatesecondarydistrictid,updatesecondarytalukoname,updatesecondarytalukoid,updatesecondaryaddresslineone,updatesecondaryaddresslinetwo,updatesecondaryaddresslinethree,updatesecondaryaddresslinefour,updatesecondarycity,updatesecondarypincode,secondaddressflagvalue;

    /**
     * Replaced with a new adapter whenever a list dialog opens and again on each keystroke in its
     * search box.
     */
    Addressadapter addressadapter;
    /**
     * Matches for the current search text. One list serves every search box in every dialog and is
     * cleared before each refill; the reference is final but the contents change.
     */
    final ArrayList<String> text_sort = new ArrayList<>();
    /**
     * Length of the current search text, used as the prefix length each candidate is cut to before
     * comparing.
     */
    int textlength = 0;

    /**
     * Runs setupviews, which looks up the views and starts the location download, then attaches
     * one listener to each control. The listeners fire only on taps, and the non-cancelable
     * progress dialog is on screen while the lists load.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.registration_address_detail_pageview);

        // Must come before the listeners below, because they are attached to fields this call
        // fills; calling setOnClickListener on a field still null would throw.
        setupviews ();
        // Back button: closes the screen with the reverse slide; the surrounding row below does
        // the same, so a tap anywhere in it works.
        imgbtnback.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                finish ();
                // Called right after finish so the exit uses these slide animations instead of the
                // default transition.
                overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
            }
        });
        llimgbtnback.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                finish ();
                overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
            }
        });
        // Primary country picker. Countries need no parent filter, so the dialog is built and
        // filled here at once with no background task.
        countryll.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                // A new translucent dialog without a title bar on each tap, using the
                // relationship_dialog layout that every picker shares: title, list, back button
                // and search box.
                countrydialog = new Dialog (activity, android.R.style.Theme_Translucent_NoTitleBar);
                countrydialog.setContentView (R.layout.relationship_dialog);
                countrydialog.setCancelable (true);

                TextView txttitleofpage = (TextView) countrydialog.findViewById (R.id.txttitleofpage);
                final ListView countrylist = (ListView) countrydialog.findViewById (R.id.relationlist);
                ImageButton imgbtnback = (ImageButton) countrydialog.findViewById (R.id.imgbtnback);
                final EditText edtsearchlist = (EditText) countrydialog.findViewById(R.id.edtsearchlist);

                txttitleofpage.setText ("Country");

                // Starts with every country; the search listener below swaps in adapters over the
                // filtered text_sort.
                addressadapter = new Addressadapter(activity, R.layout.custom_spinner, countryname);
                countrylist.setAdapter(addressadapter);

                edtsearchlist.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Case-insensitive prefix search. For text "al" (length 2), "Alpha" yields
                        // "Al" and is kept, "Beta" yields "Be" and is dropped, and "A" is skipped
                        // by the length check, which also stops subSequence from reading past its
                        // end. An empty box has length 0, and every entry passes.
                        textlength = edtsearchlist.getText().length();
                        text_sort.clear();
                        for (int i = 0; i < countryname.size(); i++) {
                            if (textlength <= countryname.get(i).length()) {

                                if (edtsearchlist.getText().toString().equalsIgnoreCase(
                                        (String) countryname.get(i).subSequence(0, textlength))) {
                                    text_sort.add(countryname.get(i));
                                }
                            }
                        }
                        // A new adapter rather than a notify call, so the list redraws from the
                        // refilled text_sort at once.
                        addressadapter = new Addressadapter(activity, R.layout.custom_spinner, text_sort);
                        countrylist.setAdapter(addressadapter);

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                imgbtnback.setOnClickListener (new View.OnClickListener ()
                {
                    @Override
                    public void onClick (View v)
                    {
                        // Closes only this dialog; nothing picked so far changes.
                        countrydialog.dismiss ();
                    }
                });

                countrylist.setOnItemClickListener (new AdapterView.OnItemClickListener ()
                {
                    @Override
                    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                    {
                        // getItemAtPosition reads the adapter now set, which may be filtered, so
                        // position cannot index countryid directly. The loop finds the name in the
                        // full list and takes the id at the same index; with duplicate names the
                        // last match wins.
                        for (int i = 0; i < countryname.size (); i++)
                        {
                            if (countrylist.getItemAtPosition (position).equals (countryname.get (i)))
                            {
                                txtcountrynamespin.setText (countryname.get (i));
                                countryidstr=countryid.get (i);
                            }
                        }
                        // A new country makes the lower picks meaningless, so their labels go back
                        // to prompt text before the dialog closes.
                        txtstatenamespin.setText("Select State");
                        txtdistrictnamespin.setText("Select District");
                        txttalukanamespin.setText("Select Taluko");
                        countrydialog.dismiss ();


                        // District and taluka rows show only for country id "99"; for any other id
                        // they are hidden, and Next then asks only for the state.
                        if(!countryidstr.equals("99")){
                            districtll.setVisibility(View.GONE);
                            talukoll.setVisibility(View.GONE);
                        } else {
                            districtll.setVisibility(View.VISIBLE);
                            talukoll.setVisibility(View.VISIBLE);
                        }
                    }
                });
                countrydialog.show ();
            }
        });

        // Primary state picker. It refuses to open until a country is chosen, then filters the
        // states on a background task and fills the dialog when that finishes.
        statell.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                // A country counts as chosen once its label no longer equals the Select_Country
                // resource text.
                if (txtcountrynamespin.getText().toString ().equals (getString (R.string.Select_Country)))
                {
                    Toast.makeText (activity, "Please Set Country name", Toast.LENGTH_LONG).show ();
                }
                else
                  {
                    // Created before the task so onPostExecute can look up its views; it is shown
                    // empty right after execute and filled when the task completes.
                    statedialog = new Dialog (activity, android.R.style.Theme_Translucent_NoTitleBar);
                    statedialog.setContentView (R.layout.relationship_dialog);
                    statedialog.setCancelable (true);

                    // onPreExecute runs inside execute on this thread, so the progress dialog
                    // opens before statedialog.show below; the list is wired later in
                    // onPostExecute on the main thread.
                    new AsyncTask <Void, Void, Void> ()
                    {
                        @Override
                        protected void onPreExecute ()
                        {
                            pd = new ProgressDialog (themedContext);
                            pd.setMessage ("Please wait...");
                            pd.setCancelable (false);
                            pd.show ();
                        }

                        @Override
                        protected Void doInBackground (Void... params)
                        {
                            try
                            {

                                // New display lists on each opening, so entries from an earlier
                                // picker never mix into this one.
                                displaystateid=new ArrayList<> ();
                                displaystatename=new ArrayList<> ();
                                displaystatecountryid=new ArrayList<>();
                                Log.i ("countryidstr", countryidstr+"hello");
                                Log.i ("countryidstr", stateid.size()+"hello");

                                // Keeps states whose parent id equals countryidstr, copying all
                                // three parallel fields so the display lists stay index-aligned.
                                // With states A1 (country 5) and B2 (country 7) and countryidstr
                                // "7", only B2 is kept; no match gives an empty list.
                                for (int i=0;i<stateid.size ();i++){
                                    if(countryidstr.equals (statecountryid.get (i))){
                                        displaystateid.add (stateid.get (i));
                                        displaystatename.add (statename.get (i));
                                        displaystatecountryid.add (statecountryid.get (i));
                                    }
                                }

                            }
                            catch (Exception e)
                            {
                                // A failure is only logged; the dialog still opens with whatever
                                // the display lists hold.
                                e.printStackTrace ();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute (Void result)
                        {
                            super.onPostExecute (result);
                            // Closes the progress dialog before wiring the list dialog that is
                            // already on screen.
                            pd.dismiss ();

                            TextView txttitleofpage = (TextView) statedialog.findViewById(R.id.txttitleofpage);
                            final ListView statelist = (ListView) statedialog.findViewById(R.id.relationlist);
                            ImageButton imgbtnback = (ImageButton) statedialog.findViewById(R.id.imgbtnback);
                            final EditText edtsearchlist = (EditText) statedialog.findViewById(R.id.edtsearchlist);

                            txttitleofpage.setText("State");

                            // Shows only the states of the chosen country; the search below
                            // narrows within this subset, not the full list.
                            addressadapter = new Addressadapter(activity, R.layout.custom_spinner, displaystatename);
                            statelist.setAdapter(addressadapter);


                            imgbtnback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    statedialog.dismiss();
                                }
                            });

                            edtsearchlist.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Same prefix filter as the country search, applied to
                                    // displaystatename; text "no" keeps "North" but drops "Ano".
                                    textlength = edtsearchlist.getText().length();
                                    text_sort.clear();
                                    for (int i = 0; i < displaystatename.size(); i++) {
                                        if (textlength <= displaystatename.get(i).length()) {

                                            if (edtsearchlist.getText().toString().equalsIgnoreCase(
                                                    (String) displaystatename.get(i).subSequence(0, textlength))) {
                                                text_sort.add(displaystatename.get(i));
                                            }
                                        }
                                    }
                                    addressadapter = new Addressadapter(activity, R.layout.custom_spinner, text_sort);
                                    statelist.setAdapter(addressadapter);

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            statelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Maps the tapped name back to its id through displaystateid,
                                    // which is aligned with displaystatename because both were
                                    // filled in the same loop.
                                    for (int i = 0; i < displaystatename.size(); i++) {
                                        if (statelist.getItemAtPosition(position).equals(displaystatename.get(i))) {
                                            txtstatenamespin.setText(displaystatename.get(i));
                                            stateidstr=displaystateid.get (i);
                                        }
                                    }
                                    // A new state invalidates district and taluka, so their labels
                                    // are reset while the country stays.
                                    txtdistrictnamespin.setText("Select District");
                                    txttalukanamespin.setText("Select Taluko");
                                    statedialog.dismiss();
                                }
                            });
                        }
                    }.execute ();
                    statedialog.show();
                }
            }
        });

        // Primary district picker. Country and state labels are checked in that order, so the
        // toast names the first level still missing.
        districtll.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                if (txtcountrynamespin.getText().toString ().equals (getString (R.string.Select_Country)))
                {
                    Toast.makeText (activity, "Please Set Country name", Toast.LENGTH_LONG).show ();
                }
                else if (txtstatenamespin.getText().toString ().equals (getString (R.string.Select_State)))
                {
                    Toast.makeText (activity, "Please Set State name", Toast.LENGTH_LONG).show ();
                }
                else {
                    // Built before the task, shown empty after execute, and filled in
                    // onPostExecute like the state dialog.
                    districtdialog = new Dialog (activity, android.R.style.Theme_Translucent_NoTitleBar);
                    districtdialog.setContentView (R.layout.relationship_dialog);
                    districtdialog.setCancelable (true);

                    new AsyncTask <Void, Void, Void> ()
                    {
                        @Override
                        protected void onPreExecute ()
                        {
                            pd = new ProgressDialog (themedContext);
                            pd.setMessage ("Please wait...");
                            pd.setCancelable (false);
                            pd.show ();
                        }

                        @Override
                        protected Void doInBackground (Void... params)
                        {
                            try
                            {

                                // New district subset for this opening.
                                displaydistrictid=new ArrayList<> ();
                                displaydistrictname=new ArrayList<> ();
                                displaydistrictstateid=new ArrayList<>();
                                Log.i ("countryidstr", countryidstr+"hello");
                                Log.i ("countryidstr", stateid.size()+"hello");

                                // Keeps districts whose state id equals stateidstr; all three
                                // parallel fields are copied together so a tapped index maps to
                                // the right id.
                                for (int i=0;i<districtid.size ();i++){
                                    if(stateidstr.equals (districtstateid.get (i))){
                                        displaydistrictid.add (districtid.get (i));
                                        displaydistrictname.add (districtname.get (i));
                                        displaydistrictstateid.add (districtstateid.get (i));
                                    }
                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace ();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute (Void result)
                        {
                            super.onPostExecute (result);
                            pd.dismiss ();

                            TextView txttitleofpage = (TextView) districtdialog.findViewById(R.id.txttitleofpage);
                            final ListView districtlist = (ListView) districtdialog.findViewById(R.id.relationlist);
                            ImageButton imgbtnback = (ImageButton) districtdialog.findViewById(R.id.imgbtnback);
                            final EditText edtsearchlist = (EditText) districtdialog.findViewById(R.id.edtsearchlist);

                            txttitleofpage.setText("District");

                            // Lists only the districts of the chosen state.
                            addressadapter = new Addressadapter(activity, R.layout.custom_spinner, displaydistrictname);
                            districtlist.setAdapter(addressadapter);


                            imgbtnback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    districtdialog.dismiss();
                                }
                            });

                            edtsearchlist.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Prefix filter over displaydistrictname; text "ea" keeps
                                    // "East" and "Early" but drops "West".
                                    textlength = edtsearchlist.getText().length();
                                    text_sort.clear();
                                    for (int i = 0; i < displaydistrictname.size(); i++) {
                                        if (textlength <= displaydistrictname.get(i).length()) {

                                            if (edtsearchlist.getText().toString().equalsIgnoreCase(
                                                    (String) displaydistrictname.get(i).subSequence(0, textlength))) {
                                                text_sort.add(displaydistrictname.get(i));
                                            }
                                        }
                                    }
                                    addressadapter = new Addressadapter(activity, R.layout.custom_spinner, text_sort);
                                    districtlist.setAdapter(addressadapter);

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            districtlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Name-to-id lookup within the district subset; the last equal
                                    // name wins.
                                    for (int i = 0; i < displaydistrictname.size(); i++) {
                                        if (districtlist.getItemAtPosition(position).equals(displaydistrictname.get(i))) {
                                            txtdistrictnamespin.setText(displaydistrictname.get(i));
                                            districtidstr=displaydistrictid.get (i);
                                        }
                                    }
                                    // Only taluka depends on the district, so only its label is
                                    // reset.
                                    txttalukanamespin.setText("Select Taluko");
                                    districtdialog.dismiss();
                                }
                            });
                        }
                    }.execute ();
                    districtdialog.show();
                }
            }
        });
        // Primary taluka picker; country, state and district must all be chosen first, checked
        // from the top level down.
        talukoll.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                if (txtcountrynamespin.getText().toString ().equals (getString (R.string.Select_Country)))
                {
                    Toast.makeText (activity, "Please Set Country name", Toast.LENGTH_LONG).show ();
                }
                else if (txtstatenamespin.getText().toString ().equals (getString (R.string.Select_State)))
                {
                    Toast.makeText (activity, "Please Set State name", Toast.LENGTH_LONG).show ();
                }
                else if (txtdistrictnamespin.getText().toString ().equals (getString (R.string.Select_District)))
                {
                    Toast.makeText (activity, "Please Set District name", Toast.LENGTH_LONG).show ();
                }
                else {
                    // Built before the task and filled in onPostExecute, like the other filtered
                    // pickers.
                    talukadialog = new Dialog (activity, android.R.style.Theme_Translucent_NoTitleBar);
                    talukadialog.setContentView (R.layout.relationship_dialog);
                    talukadialog.setCancelable (true);

                    new AsyncTask <Void, Void, Void> ()
                    {
                        @Override
                        protected void onPreExecute ()
                        {
                            pd = new ProgressDialog (themedContext);
                            pd.setMessage ("Please wait...");
                            pd.setCancelable (false);
                            pd.show ();
                        }

                        @Override
                        protected Void doInBackground (Void... params)
                        {
                            try
                            {

                                // New taluka subset for this opening.
                                displaytalukaid=new ArrayList<> ();
                                displaytalukaname=new ArrayList<> ();
                                displaytalukodistrictid=new ArrayList<>();
                                Log.i ("districtidstr", districtidstr+"hello");
                                Log.i ("countryidstr", stateid.size()+"hello");

                                // Keeps talukas whose district id equals districtidstr, with the
                                // three fields copied together.
                                for (int i=0;i<talukaid.size ();i++){
                                    if(districtidstr.equals (talukodistrictid.get (i))){
                                        displaytalukaid.add (talukaid.get (i));
                                        displaytalukaname.add (talukaname.get (i));
                                        displaytalukodistrictid.add (talukodistrictid.get (i));
                                    }
                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace ();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute (Void result)
                        {
                            super.onPostExecute (result);
                            pd.dismiss ();

                            TextView txttitleofpage = (TextView) talukadialog.findViewById(R.id.txttitleofpage);
                            final ListView talukalist = (ListView) talukadialog.findViewById(R.id.relationlist);
                            ImageButton imgbtnback = (ImageButton) talukadialog.findViewById(R.id.imgbtnback);
                            final EditText edtsearchlist = (EditText) talukadialog.findViewById(R.id.edtsearchlist);

                            txttitleofpage.setText("Taluka");

                            // Lists only the talukas of the chosen district.
                            addressadapter = new Addressadapter(activity, R.layout.custom_spinner, displaytalukaname);
                            talukalist.setAdapter(addressadapter);


                            edtsearchlist.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Prefix filter over displaytalukaname; an entry shorter than
                                    // the typed text is never matched.
                                    textlength = edtsearchlist.getText().length();
                                    text_sort.clear();
                                    for (int i = 0; i < displaytalukaname.size(); i++) {
                                        if (textlength <= displaytalukaname.get(i).length()) {

                                            if (edtsearchlist.getText().toString().equalsIgnoreCase(
                                                    (String) displaytalukaname.get(i).subSequence(0, textlength))) {
                                                text_sort.add(displaytalukaname.get(i));
                                            }
                                        }
                                    }
                                    addressadapter = new Addressadapter(activity, R.layout.custom_spinner, text_sort);
                                    talukalist.setAdapter(addressadapter);

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            imgbtnback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    talukadialog.dismiss();
                                }
                            });

                            talukalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Taluka is the lowest level, so a pick resets nothing below
                                    // it.
                                    for (int i = 0; i < displaytalukaname.size(); i++) {
                                        if (talukalist.getItemAtPosition(position).equals(displaytalukaname.get(i))) {
                                            txttalukanamespin.setText(displaytalukaname.get(i));
                                            talukaidstr=displaytalukaid.get (i);
                                        }
                                    }
                                    talukadialog.dismiss();
                                }
                            });
                        }
                    }.execute ();
                    talukadialog.show();
                }
            }
        });

        // Secondary country picker. Same flow as the primary one, but it writes the *sec label,
        // countryidstrsec and the secondary rows, while reusing the master lists, addressadapter
        // and text_sort.
        countryllsec.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                // A new secondary country dialog on each tap, on the same shared layout.
                countrydialogsec = new Dialog (activity, android.R.style.Theme_Translucent_NoTitleBar);
                countrydialogsec.setContentView (R.layout.relationship_dialog);
                countrydialogsec.setCancelable (true);

                TextView txttitleofpage = (TextView) countrydialogsec.findViewById (R.id.txttitleofpage);
                final ListView countrylist = (ListView) countrydialogsec.findViewById (R.id.relationlist);
                ImageButton imgbtnback = (ImageButton) countrydialogsec.findViewById (R.id.imgbtnback);
                final EditText edtsearchlist = (EditText) countrydialogsec.findViewById(R.id.edtsearchlist);

                txttitleofpage.setText ("Country");

                addressadapter = new Addressadapter(activity, R.layout.custom_spinner, countryname);
                countrylist.setAdapter(addressadapter);

                edtsearchlist.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Prefix filter over the full country list, as in the primary country
                        // search.
                        textlength = edtsearchlist.getText().length();
                        text_sort.clear();
                        for (int i = 0; i < countryname.size(); i++) {
                            if (textlength <= countryname.get(i).length()) {

                                if (edtsearchlist.getText().toString().equalsIgnoreCase(
                                        (String) countryname.get(i).subSequence(0, textlength))) {
                                    text_sort.add(countryname.get(i));
                                }
                            }
                        }
                        addressadapter = new Addressadapter(activity, R.layout.custom_spinner, text_sort);
                        countrylist.setAdapter(addressadapter);

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                imgbtnback.setOnClickListener (new View.OnClickListener ()
                {
                    @Override
                    public void onClick (View v)
                    {
                        countrydialogsec.dismiss ();
                    }
                });

                countrylist.setOnItemClickListener (new AdapterView.OnItemClickListener ()
                {
                    @Override
                    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                    {
                        // Maps the tapped, possibly filtered, name back to its index in
                        // countryname to read countryid.
                        for (int i = 0; i < countryname.size (); i++)
                        {
                            if (countrylist.getItemAtPosition (position).equals (countryname.get (i)))
                            {
                                txtcountrynamespinsec.setText (countryname.get (i));
                                countryidstrsec=countryid.get (i);
                            }
                        }
                        // Resets only the secondary lower labels; the primary block is untouched.
                        txtstatenamespinsec.setText("Select State");
                        txtdistrictnamespinsec.setText("Select District");
                        txttalukanamespinsec.setText("Select Taluko");
                        countrydialogsec.dismiss ();

                        // Secondary district and taluka rows follow their own country id, whatever
                        // the primary country is.
                        if(!countryidstrsec.equals("99")){
                            districtllsec.setVisibility(View.GONE);
                            talukollsec.setVisibility(View.GONE);
                        } else {
                            districtllsec.setVisibility(View.VISIBLE);
                            talukollsec.setVisibility(View.VISIBLE);
                        }
                    }
                });
                countrydialogsec.show ();
            }
        });

        // Secondary state picker, gated on the secondary country label and filtered by
        // countryidstrsec. It rebuilds the same display lists the primary state picker uses.
        statellsec.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                if (txtcountrynamespinsec.getText().toString ().equals (getString (R.string.Select_Country)))
                {
                    Toast.makeText (activity, "Please Set Country name", Toast.LENGTH_LONG).show ();
                }
                else {
                    statedialogsec = new Dialog (activity, android.R.style.Theme_Translucent_NoTitleBar);
                    statedialogsec.setContentView (R.layout.relationship_dialog);
                    statedialogsec.setCancelable (true);

                    new AsyncTask <Void, Void, Void> ()
                    {
                        @Override
                        protected void onPreExecute ()
                        {
                            pd = new ProgressDialog (themedContext);
                            pd.setMessage ("Please wait...");
                            pd.setCancelable (false);
                            pd.show ();
                        }

                        @Override
                        protected Void doInBackground (Void... params)
                        {
                            try
                            {

                                // The shared display lists are replaced here, so the primary state
                                // subset from an earlier opening is gone.
                                displaystateid=new ArrayList<> ();
                                displaystatename=new ArrayList<> ();
                                displaystatecountryid=new ArrayList<>();
                                Log.i ("countryidstr", countryidstrsec+"hello");
                                Log.i ("countryidstr", stateid.size()+"hello");

                                for (int i=0;i<stateid.size ();i++){
                                    // Keeps states whose country id equals countryidstrsec.
                                    if(countryidstrsec.equals (statecountryid.get (i))){
                                        displaystateid.add (stateid.get (i));
                                        displaystatename.add (statename.get (i));
                                        displaystatecountryid.add (statecountryid.get (i));
                                    }
                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace ();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute (Void result)
                        {
                            super.onPostExecute (result);
                            pd.dismiss ();

                            TextView txttitleofpage = (TextView) statedialogsec.findViewById(R.id.txttitleofpage);
                            final ListView statelist = (ListView) statedialogsec.findViewById(R.id.relationlist);
                            ImageButton imgbtnback = (ImageButton) statedialogsec.findViewById(R.id.imgbtnback);
                            final EditText edtsearchlist = (EditText) statedialogsec.findViewById(R.id.edtsearchlist);

                            txttitleofpage.setText("State");

                            // Lists only the states of the secondary country.
                            addressadapter = new Addressadapter(activity, R.layout.custom_spinner, displaystatename);
                            statelist.setAdapter(addressadapter);


                            imgbtnback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    statedialogsec.dismiss();
                                }
                            });

                            edtsearchlist.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Same prefix filter as the other state search.
                                    textlength = edtsearchlist.getText().length();
                                    text_sort.clear();
                                    for (int i = 0; i < displaystatename.size(); i++) {
                                        if (textlength <= displaystatename.get(i).length()) {

                                            if (edtsearchlist.getText().toString().equalsIgnoreCase(
                                                    (String) displaystatename.get(i).subSequence(0, textlength))) {
                                                text_sort.add(displaystatename.get(i));
                                            }
                                        }
                                    }
                                    addressadapter = new Addressadapter(activity, R.layout.custom_spinner, text_sort);
                                    statelist.setAdapter(addressadapter);

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            statelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Sets stateidstrsec from the matching index in
                                    // displaystateid.
                                    for (int i = 0; i < displaystatename.size(); i++) {
                                        if (statelist.getItemAtPosition(position).equals(displaystatename.get(i))) {
                                            txtstatenamespinsec.setText(displaystatename.get(i));
                                            stateidstrsec=displaystateid.get (i);
                                        }
                                    }
                                    // Resets the secondary district and taluka labels only.
                                    txtdistrictnamespinsec.setText("Select District");
                                    txttalukanamespinsec.setText("Select Taluko");
                                    statedialogsec.dismiss();
                                }
                            });
                        }
                    }.execute ();
                    statedialogsec.show();
                }
            }
        });

        // Secondary district picker; it needs the secondary country and state labels set.
        districtllsec.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                if (txtcountrynamespinsec.getText().toString ().equals (getString (R.string.Select_Country)))
                {
                    Toast.makeText (activity, "Please Set Country name", Toast.LENGTH_LONG).show ();
                }
                else if (txtstatenamespinsec.getText().toString ().equals (getString (R.string.Select_State)))
                {
                    Toast.makeText (activity, "Please Set State name", Toast.LENGTH_LONG).show ();
                }
                else {
                    districtdialogsec = new Dialog (activity, android.R.style.Theme_Translucent_NoTitleBar);
                    districtdialogsec.setContentView (R.layout.relationship_dialog);
                    districtdialogsec.setCancelable (true);

                    new AsyncTask <Void, Void, Void> ()
                    {
                        @Override
                        protected void onPreExecute ()
                        {
                            pd = new ProgressDialog (themedContext);
                            pd.setMessage ("Please wait...");
                            pd.setCancelable (false);
                            pd.show ();
                        }

                        @Override
                        protected Void doInBackground (Void... params)
                        {
                            try
                            {

                                // The shared district subset is replaced for the secondary block.
                                displaydistrictid=new ArrayList<> ();
                                displaydistrictname=new ArrayList<> ();
                                displaydistrictstateid=new ArrayList<>();
                                Log.i ("countryidstr", countryidstrsec+"hello");
                                Log.i ("countryidstr", stateid.size()+"hello");

                                for (int i=0;i<districtid.size ();i++){
                                    // Keeps districts whose state id equals stateidstrsec.
                                    if(stateidstrsec.equals (districtstateid.get (i))){
                                        displaydistrictid.add (districtid.get (i));
                                        displaydistrictname.add (districtname.get (i));
                                        displaydistrictstateid.add (districtstateid.get (i));
                                    }
                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace ();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute (Void result)
                        {
                            super.onPostExecute (result);
                            pd.dismiss ();

                            TextView txttitleofpage = (TextView) districtdialogsec.findViewById(R.id.txttitleofpage);
                            final ListView districtlist = (ListView) districtdialogsec.findViewById(R.id.relationlist);
                            ImageButton imgbtnback = (ImageButton) districtdialogsec.findViewById(R.id.imgbtnback);
                            final EditText edtsearchlist = (EditText) districtdialogsec.findViewById(R.id.edtsearchlist);

                            txttitleofpage.setText("District");

                            // Lists only the districts of the secondary state.
                            addressadapter = new Addressadapter(activity, R.layout.custom_spinner, displaydistrictname);
                            districtlist.setAdapter(addressadapter);


                            imgbtnback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    districtdialogsec.dismiss();
                                }
                            });

                            edtsearchlist.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Prefix filter over displaydistrictname.
                                    textlength = edtsearchlist.getText().length();
                                    text_sort.clear();
                                    for (int i = 0; i < displaydistrictname.size(); i++) {
                                        if (textlength <= displaydistrictname.get(i).length()) {

                                            if (edtsearchlist.getText().toString().equalsIgnoreCase(
                                                    (String) displaydistrictname.get(i).subSequence(0, textlength))) {
                                                text_sort.add(displaydistrictname.get(i));
                                            }
                                        }
                                    }
                                    addressadapter = new Addressadapter(activity, R.layout.custom_spinner, text_sort);
                                    districtlist.setAdapter(addressadapter);

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });

                            districtlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Sets districtidstrsec from the matching index.
                                    for (int i = 0; i < displaydistrictname.size(); i++) {
                                        if (districtlist.getItemAtPosition(position).equals(displaydistrictname.get(i))) {
                                            txtdistrictnamespinsec.setText(displaydistrictname.get(i));
                                            districtidstrsec=displaydistrictid.get (i);
                                        }
                                    }
                                    // Resets only the secondary taluka label.
                                    txttalukanamespinsec.setText("Select Taluko");
                                    districtdialogsec.dismiss();
                                }
                            });
                        }
                    }.execute ();
                    districtdialogsec.show();
                }
            }
        });

        // Secondary taluka picker; all three secondary upper levels must be chosen first.
        talukollsec.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                if (txtcountrynamespinsec.getText().toString().equals(getString(R.string.Select_Country))) {
                    Toast.makeText(activity, "Please Set Country name", Toast.LENGTH_LONG).show();
                } else if (txtstatenamespinsec.getText().toString().equals(getString(R.string.Select_State))) {
                    Toast.makeText(activity, "Please Set State name", Toast.LENGTH_LONG).show();
                } else if (txtdistrictnamespinsec.getText().toString().equals(getString(R.string.Select_District))) {
                    Toast.makeText(activity, "Please Set District name", Toast.LENGTH_LONG).show();
                } else {
                    talukadialogsec = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    talukadialogsec.setContentView(R.layout.relationship_dialog);
                    talukadialogsec.setCancelable(true);

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            pd = new ProgressDialog(themedContext);
                            pd.setMessage("Please wait...");
                            pd.setCancelable(false);
                            pd.show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {

                                // The shared taluka subset is replaced for the secondary block.
                                displaytalukaid = new ArrayList<>();
                                displaytalukaname = new ArrayList<>();
                                displaytalukodistrictid = new ArrayList<>();
                                Log.i("districtidstr", districtidstrsec + "hello");
                                Log.i("countryidstr", stateid.size() + "hello");

                                for (int i = 0; i < talukaid.size(); i++) {
                                    // Keeps talukas whose district id equals districtidstrsec.
                                    if (districtidstrsec.equals(talukodistrictid.get(i))) {
                                        displaytalukaid.add(talukaid.get(i));
                                        displaytalukaname.add(talukaname.get(i));
                                        displaytalukodistrictid.add(talukodistrictid.get(i));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            pd.dismiss();

                            TextView txttitleofpage = (TextView) talukadialogsec.findViewById(R.id.txttitleofpage);
                            final ListView talukalist = (ListView) talukadialogsec.findViewById(R.id.relationlist);
                            ImageButton imgbtnback = (ImageButton) talukadialogsec.findViewById(R.id.imgbtnback);
                            final EditText edtsearchlist = (EditText) talukadialogsec.findViewById(R.id.edtsearchlist);

                            txttitleofpage.setText("Taluka");

                            // Lists only the talukas of the secondary district.
                            addressadapter = new Addressadapter(activity, R.layout.custom_spinner, displaytalukaname);
                            talukalist.setAdapter(addressadapter);


                            edtsearchlist.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Prefix filter over displaytalukaname.
                                    textlength = edtsearchlist.getText().length();
                                    text_sort.clear();
                                    for (int i = 0; i < displaytalukaname.size(); i++) {
                                        if (textlength <= displaytalukaname.get(i).length()) {

                                            if (edtsearchlist.getText().toString().equalsIgnoreCase(
                                                    (String) displaytalukaname.get(i).subSequence(0, textlength))) {
                                                text_sort.add(displaytalukaname.get(i));
                                            }
                                        }
                                    }
                                    addressadapter = new Addressadapter(activity, R.layout.custom_spinner, text_sort);
                                    talukalist.setAdapter(addressadapter);

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            imgbtnback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    talukadialogsec.dismiss();
                                }
                            });

                            talukalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Sets talukaidstrsec from the matching index.
                                    for (int i = 0; i < displaytalukaname.size(); i++) {
                                        if (talukalist.getItemAtPosition(position).equals(displaytalukaname.get(i))) {
                                            txttalukanamespinsec.setText(displaytalukaname.get(i));
                                            talukaidstrsec=displaytalukaid.get (i);
                                        }
                                    }
                                    talukadialogsec.dismiss();
                                }
                            });
                        }
                    }.execute();
                    talukadialogsec.show();
                }
            }
        });

        // Next checks the form in screen order and returns at the first problem with one toast, so
        // at most one message shows per tap. Only when every check passes does it build the intent
        // and start the next screen.
        btnregistrationnext.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {

                if (txtcountrynamespin.getText().toString().equals(getString(R.string.Select_Country))) {
                    Toast.makeText(activity, "Please select country.", Toast.LENGTH_LONG).show();
                    return;
                }
                // For country "99", state, district and taluka are all required; for any other
                // country only the state is, matching the rows the country picker leaves visible.
                if (countryidstr.equals("99")) {

                    if (txtstatenamespin.getText().toString().equals(getString(R.string.Select_State))) {
                        Toast.makeText(activity, "Please select State", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (txtdistrictnamespin.getText().toString().equals(getString(R.string.Select_District))) {
                        Toast.makeText(activity, "Please fill district name", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (txttalukanamespin.getText().toString().equals(getString(R.string.Select_Taluko))) {
                        Toast.makeText(activity, "Please fill taluka name", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else if(txtstatenamespin.getText().toString().equals(getString(R.string.Select_State))){
                    Toast.makeText(activity, "Please select State", Toast.LENGTH_LONG).show();
                    return;
                }
                // A field fails only when it is exactly empty; a field holding only spaces passes.
                if (edtcity.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please fill  city.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (edtpincode.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please fill pincode.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The first two address lines are required; the third and fourth may stay empty.
                if (edtpriaddreaaslineone.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please fill Primary address line two.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (edtpriaddreaaslinetwo.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please fill Primary address line two.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Secondary checks run only while the block is open, with the same rules and order
                // as the primary ones.
                if(secondaryaddressflag){

                    if (txtcountrynamespinsec.getText().toString().equals(getString(R.string.Select_Country))) {
                        Toast.makeText(activity, "Please select country.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Same "99" rule as for the primary address, using the secondary country id.
                    if (countryidstrsec.equals("99")) {

                        if (txtstatenamespinsec.getText().toString().equals(getString(R.string.Select_State))) {
                            Toast.makeText(activity, "Please select State", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (txtdistrictnamespinsec.getText().toString().equals(getString(R.string.Select_District))) {
                            Toast.makeText(activity, "Please select District", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (txttalukanamespinsec.getText().toString().equals(getString(R.string.Select_Taluko))) {
                            Toast.makeText(activity, "Please select taluko", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    else if(txtstatenamespinsec.getText().toString().equals(getString(R.string.Select_State))){
                        Toast.makeText(activity, "Please select State", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (edtcitysec.getText().toString().equals("")) {
                        Toast.makeText(activity, "Please fill  city.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (edtpincodesec.getText().toString().equals("")) {
                        Toast.makeText(activity, "Please fill pincode.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (edtsecaddreaaslineone.getText().toString().equals("")) {
                        Toast.makeText(activity, "Please fill Primary address line two.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (edtsecaddreaaslineonetwo.getText().toString().equals("")) {
                        Toast.makeText(activity, "Please fill Primary address line two.", Toast.LENGTH_LONG).show();
                        return;
                    }

                }

                // Collects, from the full master lists and not from the current selection, every
                // district whose state id is "4", and passes their ids and names to the next
                // screen as two parallel lists.
                ArrayList<String> gujaratididtrict=new ArrayList<String>();
                ArrayList<String> gujaratididname=new ArrayList<String>();
                for(int i=0;i<districtid.size();i++){
                    if(districtstateid.get(i).equals("4")){
                        gujaratididtrict.add (districtid.get (i));
                        gujaratididname.add (districtname.get (i));
                    }
                }

                // Copies the earlier screens' values across unchanged from the intent that started
                // this screen, so each step carries everything collected so far.
                Intent intent = new Intent(activity, RegistrationPersonalDetailsActivity.class);
                Intent incomingintent = getIntent ();
                intent.putStringArrayListExtra("gujaratidistrictid",gujaratididtrict);
                intent.putStringArrayListExtra("gujaratidistrictname",gujaratididname);

                intent.putExtra("firstname", incomingintent.getStringExtra("firstname"));
                intent.putExtra("middlename", incomingintent.getStringExtra("middlename"));
                intent.putExtra("lastname", incomingintent.getStringExtra("lastname"));

                intent.putExtra("familyheadfirstname", incomingintent.getStringExtra("familyheadfirstname"));
                intent.putExtra("familyheadmiddlename", incomingintent.getStringExtra("familyheadmiddlename"));
                intent.putExtra("familyheadlastname", incomingintent.getStringExtra("familyheadlastname"));

                intent.putExtra("refonefirstname", incomingintent.getStringExtra("refonefirstname"));
                intent.putExtra("refonemiddlename", incomingintent.getStringExtra("refonemiddlename"));
                intent.putExtra("refonelastname", incomingintent.getStringExtra("refonelastname"));
                intent.putExtra("refonecity", incomingintent.getStringExtra("refonecity"));


                intent.putExtra("reftwofirstname", incomingintent.getStringExtra("reftwofirstname"));
                intent.putExtra("reftwomiddlename", incomingintent.getStringExtra("reftwomiddlename"));
                intent.putExtra("reftwolastname", incomingintent.getStringExtra("reftwolastname"));
                intent.putExtra("reftwocity", incomingintent.getStringExtra("reftwocity"));

                intent.putExtra("relationtofamilyhead", incomingintent.getStringExtra("relationtofamilyhead"));

                intent.putExtra("photourl", incomingintent.getStringExtra("photourl"));

                // The primary address goes under keys with the "second" prefix. The ids are
                // whatever the pickers or the prefill last set, or empty strings if never set.
                intent.putExtra("seconddistrictid",districtidstr);
                intent.putExtra("secondcountryid",countryidstr);
                intent.putExtra("secondstateid",stateidstr);
                intent.putExtra("secondtalukaid",talukaidstr);
                intent.putExtra("secondcityname",edtcity.getText().toString());
                intent.putExtra("secondpincode",edtpincode.getText().toString());

                // These secondary keys are written again in the branch below; a later putExtra
                // with the same key replaces the earlier value, so that branch decides what is
                // sent.
                intent.putExtra("seconddistrictidsec",districtidstrsec);
                intent.putExtra("secondcountryidsec",countryidstrsec);
                intent.putExtra("secondstateidsec",stateidstrsec);
                intent.putExtra("secondtalukaidsec",talukaidstrsec);
                intent.putExtra("secondcitynamesec",edtcitysec.getText().toString());
                intent.putExtra("secondpincodesec",edtpincodesec.getText().toString());
                intent.putExtra("secondprimaryaddresslineone",edtpriaddreaaslineone.getText().toString());
                intent.putExtra("secondprimaryaddresslinetwo",edtpriaddreaaslinetwo.getText().toString());
                intent.putExtra("secondprimaryaddresslinethree",edtpriaddreaaslinethird.getText().toString());
                intent.putExtra("secondprimaryaddresslinefour",edtpriaddreaaslinefour.getText().toString());

                // Sends the flag itself. When it is false, every secondary key gets an empty
                // string, so values picked before the box was unticked are not sent.
                intent.putExtra("secondryflag",secondaryaddressflag);
                if(secondaryaddressflag){
                    intent.putExtra("seconddistrictidsec",districtidstrsec);
                    intent.putExtra("secondcountryidsec",countryidstrsec);
                    intent.putExtra("secondstateidsec",stateidstrsec);
                    intent.putExtra("secondtalukaidsec",talukaidstrsec);
                    intent.putExtra("secondcitynamesec",edtcitysec.getText().toString());
                    intent.putExtra("secondpincodesec",edtpincodesec.getText().toString());
                    intent.putExtra("secondsecondaryaddresslineone",edtsecaddreaaslineone.getText().toString());
                    intent.putExtra("secondsecondaryaddresslinetwo",edtsecaddreaaslineonetwo.getText().toString());
                    intent.putExtra("secondsecondaryaddresslinethree",edtsecaddreaaslineonethree.getText().toString());
                    intent.putExtra("secondsecondaryaddresslinefour",edtsecaddreaaslineonefour.getText().toString());
                }
                else{
                    intent.putExtra("seconddistrictidsec","");
                    intent.putExtra("secondcountryidsec","");
                    intent.putExtra("secondstateidsec","");
                    intent.putExtra("secondtalukaidsec","");
                    intent.putExtra("secondcitynamesec","");
                    intent.putExtra("secondpincodesec","");
                    intent.putExtra("secondsecondaryaddresslineone","");
                    intent.putExtra("secondsecondaryaddresslinetwo","");
                    intent.putExtra("secondsecondaryaddresslinethree","");
                    intent.putExtra("secondsecondaryaddresslinefour","");
                }
                // The raw login response is passed on only under the same preference that
                // triggered the prefill.
                if (ssdmpref.getBoolean ("loginprefforchhatedi", false)) {
                    intent.putExtra("loginresponse",getIntent ().getStringExtra("loginresponse"));
                }
                // This screen is not finished here, so going back from the next screen returns to
                // this form as it was left.
                startActivity (intent);
                overridePendingTransition (R.anim.slid_in, R.anim.slid_out);
            }
        });
        // Keeps the block's visibility, the checkbox drawable and secondaryaddressflag in step
        // with each other, toggled on every tap.
        checkboxsecaddress.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                if (((CheckBox) v).isChecked())
                {
                    displayonweblinearlayout.setVisibility(View.VISIBLE);
                    checkboxsecaddress.setButtonDrawable (R.drawable.check);
                    secondaryaddressflag=true;
                }
                else
                {
                    displayonweblinearlayout.setVisibility(View.GONE);
                    checkboxsecaddress.setButtonDrawable (R.drawable.uncheck);
                    secondaryaddressflag=false;
                }
            }
        });
    }

    /**
     * Prepares the fields every listener relies on, then starts the location download as its last
     * step.
     */
    private void setupviews ()
    {
        // Set first, because the theme wrapper and the preferences below are built from it.
        activity = this;
        cws = new CallWebServiceReader ();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Holo dialog theme on 3.0 and above
            themedContext = new ContextThemeWrapper (activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }
        else
        {
            // plain light theme before 3.0
            themedContext = new ContextThemeWrapper (activity, android.R.style.Theme_Light_NoTitleBar);
        }
        // The "ssdmpref" file holds "loginprefforchhatedi", which decides whether this screen is
        // prefilled from the login response.
        ssdmpref = activity.getSharedPreferences ("ssdmpref", Context.MODE_PRIVATE);
        edtcity = (EditText) findViewById (R.id.edtcity);
        imgbtnback = (ImageButton) findViewById (R.id.imgbtnback);
        llimgbtnback = (LinearLayout) findViewById (R.id.llimgbtnback);
        edtpincode = (EditText) findViewById (R.id.edtpincode);
        edtpriaddreaaslineone = (EditText) findViewById (R.id.edtpriaddreaaslineone);
        edtpriaddreaaslinetwo = (EditText) findViewById (R.id.edtpriaddreaaslinetwo);
        edtpriaddreaaslinethird = (EditText) findViewById (R.id.edtpriaddreaaslinethird);
        edtpriaddreaaslinefour = (EditText) findViewById (R.id.edtpriaddreaaslinefour);
        edtsecaddreaaslineone = (EditText) findViewById (R.id.edtsecaddreaaslineone);
        edtsecaddreaaslineonetwo = (EditText) findViewById (R.id.edtsecaddreaaslineonetwo);
        edtsecaddreaaslineonethree = (EditText) findViewById (R.id.edtsecaddreaaslineonethree);
        edtsecaddreaaslineonefour = (EditText) findViewById (R.id.edtsecaddreaaslineonefour);
        txtcountrynamespin = (TextView) findViewById (R.id.txtcountrynamespin);
        txtstatenamespin = (TextView) findViewById (R.id.txtstatenamespin);
        txtdistrictnamespin = (TextView) findViewById (R.id.txtdistrictnamespin);
        txttalukanamespin = (TextView) findViewById (R.id.txttalukanamespin);
        txtcountrynamespinsec = (TextView) findViewById (R.id.txtcountrynamespinsec);
        txtstatenamespinsec = (TextView) findViewById (R.id.txtstatenamespinsec);
        txtdistrictnamespinsec = (TextView) findViewById (R.id.txtdistrictnamespinsec);
        txttalukanamespinsec = (TextView) findViewById (R.id.txttalukanamespinsec);
        countryll = (LinearLayout) findViewById (R.id.countryll);
        statell = (LinearLayout) findViewById (R.id.statell);
        districtll = (LinearLayout) findViewById (R.id.districtll);
        talukoll = (LinearLayout) findViewById (R.id.talukoll);
        countryllsec = (LinearLayout) findViewById (R.id.countryllsec);
        statellsec = (LinearLayout) findViewById (R.id.statellsec);
        districtllsec = (LinearLayout) findViewById (R.id.districtllsec);
        talukollsec = (LinearLayout) findViewById (R.id.talukollsec);
        edtcitysec = (EditText) findViewById (R.id.edtcitysec);
        edtpincodesec = (EditText) findViewById (R.id.edtpincodesec);
        btnregistrationnext = (Button) findViewById (R.id.btnregistrationnext);
        checkboxsecaddress = (CheckBox) findViewById (R.id.checkboxsecaddress);
        displayonweblinearlayout = (LinearLayout) findViewById (R.id.displayonweblinearlayout);


        // Started only after all views are found, because its onPostExecute may start the prefill,
        // which writes to them.
        getloactions ();
    }

    /**
     * Fetches every location in one request on a background thread and fills the master lists.
     * When it finishes and loginprefforchhatedi is true, it starts the prefill, so the prefill
     * cannot run before the lists exist.
     */
    private void getloactions ()
    {
        new AsyncTask <Void, Void, Void> ()
        {
            @Override
            protected void onPreExecute ()
            {
                // Non-cancelable, so it stays up until onPostExecute dismisses it.
                pd = new ProgressDialog (themedContext);
                pd.setMessage ("Please wait...");
                pd.setCancelable (false);
                pd.show ();

            }

            @Override
            protected Void doInBackground (Void... params)
            {
                // Applies a StrictMode policy that permits network access to the worker thread
                // before the request is made.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder ().permitNetwork ().build ();
                StrictMode.setThreadPolicy (policy);
                try
                {
                    // New lists are created before the request, so if the call or the parsing
                    // fails they are empty rather than null, and the pickers' filter loops simply
                    // find nothing.
                    countryid = new ArrayList <String> ();
                    countryname = new ArrayList <String> ();
                    stateid = new ArrayList <String> ();
                    statename = new ArrayList <String> ();
                    districtid=new ArrayList<String>();
                    districtname=new ArrayList <String> ();
                    talukaid=new ArrayList<String>();
                    talukaname=new ArrayList <String> ();
                    districtstateid=new ArrayList<String>();
                    statecountryid = new ArrayList <String> ();
                    talukodistrictid=new ArrayList<String>();

                    // The request body is a JSON object with one field, request, set to
                    // get_location_details.
                    JSONObject json = new JSONObject ();
                    try
                    {
                        json.put ("request", "get_location_details");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace ();
                    }
                    // Blocks this worker thread until the server answers; the returned text is
                    // then parsed as JSON.
                    String response = CallWebServiceReader.excutePost (json.toString ());

                    Log.i ("response", response);

                    try
                    {
                        // Expects a data object holding four arrays named country, state, district
                        // and taluka. Each record adds one entry to each list of its group, so
                        // index i refers to the same record in all of them.
                        JSONObject resObj = new JSONObject (response);
                        JSONObject jsondata = resObj.getJSONObject ("data");

                        JSONArray country = jsondata.getJSONArray ("country");

                        for (int i = 0; i < country.length (); i++)
                        {
                            JSONObject regObj = country.getJSONObject (i);
                            countryid.add (regObj.getString ("CountryID"));
                            countryname.add (regObj.getString ("CountryName"));
                        }

                        // Each state keeps its CountryID so the state pickers can filter by the
                        // chosen country.
                        JSONArray state = jsondata.getJSONArray ("state");

                        for (int i = 0; i < state.length (); i++)
                        {
                            JSONObject regObj = state.getJSONObject (i);
                            stateid.add (regObj.getString ("StateID"));
                            statename.add (regObj.getString ("StateName"));
                            statecountryid.add (regObj.getString ("CountryID"));
                        }


                        // District keys are DistrictId and StateID, with differing case, and must
                        // match the response exactly.
                        JSONArray district = jsondata.getJSONArray ("district");
                        for (int i=0;i<district.length ();i++){
                            JSONObject  regObj = district.getJSONObject (i);
                            districtid.add (regObj.getString ("DistrictId"));
                            districtname.add (regObj.getString ("DistrictName"));
                            districtstateid.add (regObj.getString ("StateID"));
                        }


                        // Each taluka keeps its DistrictId for the taluka pickers' filter.
                        JSONArray taluka = jsondata.getJSONArray ("taluka");
                        for (int i=0;i<taluka.length ();i++){
                            JSONObject  regObj = taluka.getJSONObject (i);
                            talukaid.add (regObj.getString ("TalukoId"));
                            talukaname.add (regObj.getString ("TalukoName"));
                            talukodistrictid.add (regObj.getString ("DistrictId"));
                        }
                    }
                    catch (JSONException e)
                    {
                        // Parsing stops at the first missing key or bad value; the lists keep the
                        // records read before it.
                        e.printStackTrace ();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
                return null;
            }

            @Override
            protected void onPostExecute (Void result)
            {
                super.onPostExecute (result);
                // Runs on the main thread once the download task ends, whether it succeeded or
                // not, so the prefill can touch views.
                pd.dismiss ();
                if (ssdmpref.getBoolean ("loginprefforchhatedi", false)) {
                    getregistrationupdatedataforaddress (getIntent ().getStringExtra("loginresponse"));
                }
            }
        }.execute ();
    }

    /**
     * Copies the stored contact record from the login response into the update fields off the main
     * thread, then applies them to the views and id fields on the main thread.
     */
    private void getregistrationupdatedataforaddress (final String loginres)
    {
        new AsyncTask <Void, Void, Void> ()
        {
            @Override
            protected void onPreExecute ()
            {
                pd = new ProgressDialog (themedContext);
                pd.setMessage ("Please wait...");
                pd.setCancelable (false);
                pd.show ();

            }

            @Override
            protected Void doInBackground (Void... params)
            {

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder ().permitNetwork ().build ();
                StrictMode.setThreadPolicy (policy);
                try
                {
                    try
                    {
                        // Parses the string handed in from the intent; no network request is made
                        // here.
                        JSONObject resObj = new JSONObject (loginres);

                        // Only a response whose type is "success" is copied; anything else leaves
                        // the fields null, and onPostExecute returns early.
                        String type = resObj.getString ("type");
                        if(type.equals("success")){
                            JSONArray ja_data = resObj.getJSONArray ("contact_details");
                            // Only the first entry of contact_details is used.
                            JSONObject jsonObject= ja_data.getJSONObject (0);
                            // Each value passes through checknullvalue before being stored; a
                            // missing key makes getString throw and ends the copy at that point.
                            updateprimarydistrictname=cws.checknullvalue (jsonObject.getString ("DistrictName"));
                            updateprimarydistrictid=cws.checknullvalue (jsonObject.getString ("DistrictId"));
                            updateprimarytalukoname=cws.checknullvalue (jsonObject.getString ("TalukoName"));
                            updateprimarytalukoid=cws.checknullvalue (jsonObject.getString ("TalukoId"));
                            updateprimarycountryname=cws.checknullvalue (jsonObject.getString ("CountryName"));
                            updateprimarycountryid=cws.checknullvalue (jsonObject.getString ("CountryId"));
                            updateprimarystatename=cws.checknullvalue (jsonObject.getString ("StateName"));
                            updateprimarystateid=cws.checknullvalue (jsonObject.getString ("StateId"));
                            updateprimarycity=cws.checknullvalue (jsonObject.getString ("City"));
                            updateprimarypincode=cws.checknullvalue (jsonObject.getString ("Pincode"));
                            updateprimaryaddresslineone=cws.checknullvalue (jsonObject.getString ("primary_address_line1"));
                            updateprimaryaddresslinetwo=cws.checknullvalue (jsonObject.getString ("primary_address_line2"));
                            updateprimaryaddresslinethree=cws.checknullvalue (jsonObject.getString ("primary_address_line3"));
                            updateprimaryaddresslinefour=cws.checknullvalue (jsonObject.getString ("primary_address_line4"));
                            // Keys with the Other prefix or other_address_ hold the secondary
                            // address.
                            updatesecondarydistrictname=cws.checknullvalue (jsonObject.getString ("OtherDistrictName"));
                            updatesecondarydistrictid=cws.checknullvalue (jsonObject.getString ("OtherDistrictId"));
                            updatesecondarytalukoname=cws.checknullvalue (jsonObject.getString ("OtherTalukoName"));
                            updatesecondarytalukoid=cws.checknullvalue (jsonObject.getString ("OtherTalukoId"));
                            updatesecondarycountryname=cws.checknullvalue (jsonObject.getString ("OtherCountryName"));
                            updatesecondarycountryid=cws.checknullvalue (jsonObject.getString ("OtherCountryId"));
                            updatesecondarystatename=cws.checknullvalue (jsonObject.getString ("OtherStateName"));
                            updatesecondarystateid=cws.checknullvalue (jsonObject.getString ("OtherStateId"));
                            updatesecondarycity=cws.checknullvalue (jsonObject.getString ("OtherCity"));
                            updatesecondarypincode=cws.checknullvalue (jsonObject.getString ("OtherPincode"));
                            updatesecondaryaddresslineone=cws.checknullvalue (jsonObject.getString ("other_address_line1"));
                            updatesecondaryaddresslinetwo=cws.checknullvalue (jsonObject.getString ("other_address_line2"));
                            updatesecondaryaddresslinethree=cws.checknullvalue (jsonObject.getString ("other_address_line3"));
                            updatesecondaryaddresslinefour=cws.checknullvalue (jsonObject.getString ("other_address_line4"));
                            secondaddressflagvalue=cws.checknullvalue (jsonObject.getString ("SecondaryAddress"));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace ();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace ();
                }
                return null;
            }

            @Override
            protected void onPostExecute (Void result)
            {
                super.onPostExecute (result);
                pd.dismiss ();
                // The flag is read last, so null means the copy failed or stopped early; the form
                // then stays as for a new registration.
                if (secondaddressflagvalue == null) {
                    return;
                }
                // Row visibility follows the stored country ids with the same "99" rule as the
                // country pickers, primary and secondary separately.
                if(!updateprimarycountryid.equals("99")){
                    districtll.setVisibility(View.GONE);
                    talukoll.setVisibility(View.GONE);
                } else {
                    districtll.setVisibility(View.VISIBLE);
                    talukoll.setVisibility(View.VISIBLE);
                }
                if(!updatesecondarycountryid.equals("99")){
                    districtllsec.setVisibility(View.GONE);
                    talukollsec.setVisibility(View.GONE);
                } else {
                    districtllsec.setVisibility(View.VISIBLE);
                    talukollsec.setVisibility(View.VISIBLE);
                }
                // Stored names fill the labels, so the Select_ checks in the pickers and in Next
                // treat these levels as already chosen.
                txtcountrynamespin.setText (updateprimarycountryname);
                txtstatenamespin.setText(updateprimarystatename);
                txtdistrictnamespin.setText(updateprimarydistrictname);
                txttalukanamespin.setText (updateprimarytalukoname);
                txtcountrynamespinsec.setText (updatesecondarycountryname);
                txtstatenamespinsec.setText(updatesecondarystatename);
                txtdistrictnamespinsec.setText(updatesecondarydistrictname);
                txttalukanamespinsec.setText (updatesecondarytalukoname);
                // Stored text fills the inputs, so Next's empty checks pass where the record had
                // values.
                edtcity.setText(updateprimarycity);
                edtcitysec.setText(updatesecondarycity);
                edtpincode.setText(updateprimarypincode);
                edtpincodesec.setText(updatesecondarypincode);
                edtpriaddreaaslineone.setText(updateprimaryaddresslineone);
                edtpriaddreaaslinetwo.setText(updateprimaryaddresslinetwo);
                edtpriaddreaaslinethird.setText(updateprimaryaddresslinethree);
                edtpriaddreaaslinefour.setText(updateprimaryaddresslinefour);
                edtsecaddreaaslineone.setText(updatesecondaryaddresslineone);
                edtsecaddreaaslineonetwo.setText(updatesecondaryaddresslinetwo);
                edtsecaddreaaslineonethree.setText(updatesecondaryaddresslinethree);
                edtsecaddreaaslineonefour.setText(updatesecondaryaddresslinefour);
                // "1" means the stored record has a secondary address; any other value hides the
                // section. The visibility, the check drawable and secondaryaddressflag are set
                // together, as in the checkbox listener, and the box is checked to match.
                if(secondaddressflagvalue.equals("1")){
                    displayonweblinearlayout.setVisibility(View.VISIBLE);
                    checkboxsecaddress.setChecked(true);
                    checkboxsecaddress.setButtonDrawable (R.drawable.check);
                    secondaryaddressflag=true;
                }
                else{
                    displayonweblinearlayout.setVisibility(View.GONE);
                    checkboxsecaddress.setButtonDrawable (R.drawable.uncheck);
                    secondaryaddressflag=false;
                }

                // Setting the id fields lets Next send the stored ids without any new pick, and
                // lets the state, district and taluka pickers filter under the stored parents.
                districtidstr=updateprimarydistrictid;
                countryidstr=updateprimarycountryid;
                stateidstr=updateprimarystateid;
                talukaidstr=updateprimarytalukoid;
                districtidstrsec=updatesecondarydistrictid;
                countryidstrsec=updatesecondarycountryid;
                stateidstrsec=updatesecondarystateid;
                talukaidstrsec=updatesecondarytalukoid;
            }
        }.execute ();
    }

    /**
     * ArrayAdapter that draws each name in the txtaddcontact view of the custom_spinner layout;
     * every list dialog on this screen uses it.
     */
    public class Addressadapter extends ArrayAdapter<String> {
        ArrayList<String> itemlist;
        private Context context;

        /**
         * The layout id is handed to the base class, but getCustomView inflates custom_spinner
         * itself.
         */
        public Addressadapter(Context context, int txtViewResourceId, ArrayList<String> itemlist) {
            super(context, txtViewResourceId, itemlist);
            // Keeps the list passed in, the same object the base adapter holds, so names are read
            // by position from it; refilling text_sort therefore changes what an adapter over it
            // shows.
            this.itemlist = itemlist;
            this.context = context;

        }
        /**
         * List rows and dropdown rows come from the same builder.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call without reusing convertView; position must be within
         * itemlist, otherwise get throws.
         */
        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.custom_spinner, parent,
                    false);
            TextView label = (TextView) row.findViewById(R.id.txtaddcontact);
            label.setText(itemlist.get(position));


            return row;
        }

    }

    @Override
    protected void onDestroy() {
        // A screen rotated or closed while a list or the saved record loads takes its dialog along;
        // the dismiss in onPostExecute then does nothing.
        if (pd != null) {
            pd.dismiss ();
        }
        // The base class is called after the progress dialog has been dismissed.
        super.onDestroy();
    }
}
