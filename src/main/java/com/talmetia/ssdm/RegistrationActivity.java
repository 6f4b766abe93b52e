/*
 * Collects the first page of a contact's registration and hands it to the address step as intent
 * extras. setupviews binds the views, loads the parallel relation id and name arrays, clears the
 * shared photo state, and, when the stored login flag marks an edit, parses the login response on
 * a background task and fills the form in onPostExecute. The relation picker is a dialog whose tap
 * stores the id in relationstr; the gallery pick returns through onActivityResult, which decodes
 * and shrinks the image into bmUpload. The next button checks required fields in order and only
 * then starts the address screen.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.talmetia.ssdm.model.CallWebServiceReader;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First registration screen: the contact's names, the family head's names and the relation to
 * the family head, two references and a profile photo. The next button passes everything on to
 * RegistrationAddressActivity as extras. The photo is kept in the static bmUpload, which
 * RegistrationPersonalDetailsActivity encodes and sends with the last step.
 */
public class RegistrationActivity extends Activity {

    /**
     * The picked photo and whether it was picked on this pass. Read and reset by
     * RegistrationPersonalDetailsActivity after a successful insert or update.
     */
    public static Bitmap bmUpload;
    /**
     * Set true only after a picked image decodes in onActivityResult; setupviews sets it back to
     * false each time this screen is created.
     */
    public static boolean isprofilepicchanged = false;

    /**
     * Request code for the gallery pick, matched in onActivityResult to tell its result from any
     * other.
     */
    static final int RESULT_LOAD_IMAGE = 1;

    Activity activity;
    /**
     * Dialog-themed context for the progress dialog: Holo on Honeycomb and later, the plain light
     * theme before.
     */
    ContextThemeWrapper themedContext;
    /**
     * Holds the loginprefforchhatedi flag that switches the screen between a new registration and
     * editing the logged-in contact.
     */
    SharedPreferences ssdmpref;
    /**
     * Used here only for checknullvalue on each field read from the login response.
     */
    CallWebServiceReader cws;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or, if the screen goes first, in
     * onDestroy.
     */
    ProgressDialog pd;

    ImageButton imgbtnback;
    LinearLayout llimgbtnback, relationll;
    ImageView imgprofilepic;
    Button btnregistrationnext;
    TextView txtrelation;
    EditText edtfirstname, edtmiddlename, edtlastname;
    EditText edtheadfirstname, edtheadmiddlename, edtheadlastname;
    EditText edtrefonefirstname, edtrefonemiddlename, edtrefonelastname, edtrefonecity;
    EditText edtreftwofirstname, edtreftwomiddlename, edtreftwolastname, edtreftwocity;

    Dialog relationdialog;
    /**
     * Parallel arrays from resources: relationname[i] is the label of relationid[i]. Both are
     * filled in setupviews before the background read searches them.
     */
    String[] relationname, relationid;
    /**
     * Id of the picked relation, "" until the picker or the prefill sets it. This id, not the
     * label, is sent on as relationtofamilyhead.
     */
    String relationstr = "";
    /**
     * Photo address of a stored contact, "" for a new one. It is forwarded as photourl so an update
     * with an unchanged photo keeps it.
     */
    String photourl = "";

    /**
     * Values read from the login response on the background thread and applied in onPostExecute.
     * Each stays null when the response is not a success or parsing stops before reaching it.
     */
    String updatefirstname, updatemiddlename, updatelastname;
    String updateheadfirstname, updateheadmiddlename, updateheadlastname;
    String updaterelationid, updaterelationname;
    String updaterefonefirstname, updaterefonemiddlename, updaterefonelastname, updaterefonecity;
    String updatereftwofirstname, updatereftwomiddlename, updatereftwolastname, updatereftwocity;
    String updatephotourl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_page_view);
        // Binds the views and fields first, because every listener below uses them.
        setupviews();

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

        imgprofilepic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picks one image from the device's gallery; the result comes back in
                // onActivityResult.
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, RESULT_LOAD_IMAGE);
            }
        });

        relationll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap, so no state from an earlier pick carries
                // over.
                relationdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                relationdialog.setContentView(R.layout.relationship_dialog);
                // Cancelable, so the back key closes it and leaves the earlier choice unchanged.
                relationdialog.setCancelable(true);

                TextView txttitleofpage = (TextView) relationdialog.findViewById(R.id.txttitleofpage);
                final ListView relationlist = (ListView) relationdialog.findViewById(R.id.relationlist);
                ImageButton imgbtnback = (ImageButton) relationdialog.findViewById(R.id.imgbtnback);
                final EditText edtsearchlist = (EditText) relationdialog.findViewById(R.id.edtsearchlist);

                txttitleofpage.setText(getString(R.string.relation_txt));

                relationlist.setAdapter(new Relationadapter(activity, R.layout.custom_spinner, relationname));
                // The list is short, so it is never filtered and positions index straight into
                // relationname and relationid.
                edtsearchlist.setVisibility(View.GONE);
                imgbtnback.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        relationdialog.dismiss();
                    }
                });

                relationlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Shows the label but keeps the id; the label alone would not satisfy the
                        // relation check on the next button.
                        txtrelation.setText(relationname[position]);
                        relationstr = relationid[position];
                        relationdialog.dismiss();
                    }
                });

                relationdialog.show();
            }
        });

        btnregistrationnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked in screen order; only the first missing field is reported. The
                // references are optional.
                if (edtfirstname.getText().toString().equals("")) {
                    // The checks use equals(""), so a field holding only spaces passes.
                    Toast.makeText(activity, "Please fill first name.", Toast.LENGTH_LONG).show();
                } else if (edtmiddlename.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please fill middle name.", Toast.LENGTH_LONG).show();
                } else if (edtlastname.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please fill last name.", Toast.LENGTH_LONG).show();
                } else if (edtheadfirstname.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please fill family head first name.", Toast.LENGTH_LONG).show();
                } else if (edtheadmiddlename.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please fill family head middle name.", Toast.LENGTH_LONG).show();
                } else if (edtheadlastname.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please fill family head last name.", Toast.LENGTH_LONG).show();
                } else if (relationstr.equals("")) {
                    // An empty relationstr means neither the picker nor the prefill chose a
                    // relation.
                    Toast.makeText(activity, "Please select relation to family head.", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(activity, RegistrationAddressActivity.class);
                    intent.putExtra("firstname", edtfirstname.getText().toString());
                    intent.putExtra("middlename", edtmiddlename.getText().toString());
                    intent.putExtra("lastname", edtlastname.getText().toString());

                    intent.putExtra("familyheadfirstname", edtheadfirstname.getText().toString());
                    intent.putExtra("familyheadmiddlename", edtheadmiddlename.getText().toString());
                    intent.putExtra("familyheadlastname", edtheadlastname.getText().toString());

                    intent.putExtra("relationtofamilyhead", relationstr);

                    intent.putExtra("refonefirstname", edtrefonefirstname.getText().toString());
                    intent.putExtra("refonemiddlename", edtrefonemiddlename.getText().toString());
                    intent.putExtra("refonelastname", edtrefonelastname.getText().toString());
                    intent.putExtra("refonecity", edtrefonecity.getText().toString());

                    intent.putExtra("reftwofirstname", edtreftwofirstname.getText().toString());
                    intent.putExtra("reftwomiddlename", edtreftwomiddlename.getText().toString());
                    intent.putExtra("reftwolastname", edtreftwolastname.getText().toString());
                    intent.putExtra("reftwocity", edtreftwocity.getText().toString());

                    // Empty for a new contact; for an edit, the stored address set by the prefill,
                    // or still empty if none was stored.
                    intent.putExtra("photourl", photourl);

                    // A logged-in contact is edited, so the next steps fill their forms from the
                    // same response.
                    if (ssdmpref.getBoolean("loginprefforchhatedi", false)) {
                        // Forwards the response this screen received, unchanged.
                        intent.putExtra("loginresponse", getIntent().getStringExtra("loginresponse"));
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            }
        });
    }

    private void setupviews() {
        activity = this;
        cws = new CallWebServiceReader();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Light_NoTitleBar);
        }
        // Read in this screen only for the edit flag.
        ssdmpref = activity.getSharedPreferences("ssdmpref", Context.MODE_PRIVATE);

        imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
        llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
        imgprofilepic = (ImageView) findViewById(R.id.imgprofilepic);
        relationll = (LinearLayout) findViewById(R.id.relationll);
        txtrelation = (TextView) findViewById(R.id.txtrelation);
        btnregistrationnext = (Button) findViewById(R.id.btnregistrationnext);

        edtfirstname = (EditText) findViewById(R.id.edtfirstname);
        edtmiddlename = (EditText) findViewById(R.id.edtmiddlename);
        edtlastname = (EditText) findViewById(R.id.edtlastname);
        edtheadfirstname = (EditText) findViewById(R.id.edtheadfirstname);
        edtheadmiddlename = (EditText) findViewById(R.id.edtheadmiddlename);
        edtheadlastname = (EditText) findViewById(R.id.edtheadlastname);
        edtrefonefirstname = (EditText) findViewById(R.id.edtrefonefirstname);
        edtrefonemiddlename = (EditText) findViewById(R.id.edtrefonemiddlename);
        edtrefonelastname = (EditText) findViewById(R.id.edtrefonelastname);
        edtrefonecity = (EditText) findViewById(R.id.edtrefonecity);
        edtreftwofirstname = (EditText) findViewById(R.id.edtreftwofirstname);
        edtreftwomiddlename = (EditText) findViewById(R.id.edtreftwomiddlename);
        edtreftwolastname = (EditText) findViewById(R.id.edtreftwolastname);
        edtreftwocity = (EditText) findViewById(R.id.edtreftwocity);

        // Loaded before the prefill below starts, because its background loop searches these
        // arrays.
        relationid = getResources().getStringArray(R.array.relation_ids);
        relationname = getResources().getStringArray(R.array.relation_names);

        // A new pass through the form starts without a photo; a stored contact's photo is shown
        // from its address and only replaced when the user picks another one.
        bmUpload = null;
        isprofilepicchanged = false;

        // Keeps the soft keyboard hidden when the form opens, until a field is tapped.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // In edit mode the saved record fills the form; a new registration starts blank.
        if (ssdmpref.getBoolean("loginprefforchhatedi", false)) {
            getregistrationupdatedata(getIntent().getStringExtra("loginresponse"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this screen's request, a confirmed pick and a returned URI; a cancelled
        // pick leaves the earlier photo and flag as they were.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri selectedImage = data.getData();
            try {
                InputStream inputStream = getContentResolver().openInputStream(selectedImage);
                // decodeStream returns null when the data is not an image it can read, which leads
                // to the toast below rather than an exception.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                if (bitmap != null) {
                    // Stored shrunk to at most 500 pixels on its longer side and shown straight
                    // from memory.
                    bmUpload = scaledown(bitmap, 500);
                    isprofilepicchanged = true;
                    imgprofilepic.setImageBitmap(bmUpload);
                } else {
                    Toast.makeText(activity, "Unable to load selected image.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure opening or reading the URI is reported with the same toast and
                // leaves bmUpload and the flag as they were.
                e.printStackTrace();
                Toast.makeText(activity, "Unable to load selected image.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps the longer side at most maxside pixels, so the Base64 text sent as imageData stays
     * small.
     */
    private Bitmap scaledown(Bitmap bitmap, int maxside) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Images already within the limit come back as the same object, unscaled.
        if (width <= maxside && height <= maxside) {
            return bitmap;
        }
        // The smaller factor fits both sides: 2000x1500 with maxside 500 gives min(0.25, 0.333) =
        // 0.25, hence 500x375.
        float ratio = Math.min((float) maxside / width, (float) maxside / height);
        // Math.max keeps each side at least 1 pixel: 4000x2 scales to 500x0.25, whose height
        // rounds to 0 and is raised to 1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
    }

    /**
     * Fills the form from the login response, as the address and personal screens fill theirs.
     */
    private void getregistrationupdatedata(final String loginresponse) {
        // Parsing runs on a background thread while a non-cancelable progress dialog covers the
        // form; the views are only touched in onPostExecute on the UI thread.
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
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                StrictMode.setThreadPolicy(policy);

                try {
                    JSONObject json = new JSONObject(loginresponse);
                    // Any other type leaves every update field null, so the form stays blank.
                    if (json.getString("type").equals("success")) {
                        JSONArray contact_details = json.getJSONArray("contact_details");
                        // Only the first contact in the array is used.
                        JSONObject object = contact_details.getJSONObject(0);
                        // getString throws when a key is missing; the catch below then keeps the
                        // fields read so far and leaves the rest null.
                        updatefirstname = cws.checknullvalue(object.getString("FirstName"));
                        updatemiddlename = cws.checknullvalue(object.getString("MiddleName"));
                        updatelastname = cws.checknullvalue(object.getString("LastName"));
                        updateheadfirstname = cws.checknullvalue(object.getString("HeadFirstName"));
                        updateheadmiddlename = cws.checknullvalue(object.getString("HeadMiddleName"));
                        updateheadlastname = cws.checknullvalue(object.getString("HeadLastName"));
                        updaterelationid = cws.checknullvalue(object.getString("RelationId"));
                        // The stored relation is an id; its label comes from relation_names.
                        for (int j = 0; j < relationid.length; j++) {
                            // The loop does not stop at a match, so with duplicate ids the last
                            // one's label is used; with no match, updaterelationname stays null.
                            if (relationid[j].equals(updaterelationid)) {
                                updaterelationname = relationname[j];
                            }
                        }
                        updaterefonefirstname = cws.checknullvalue(object.getString("Ref1FirstName"));
                        updaterefonemiddlename = cws.checknullvalue(object.getString("Ref1MiddleName"));
                        updaterefonelastname = cws.checknullvalue(object.getString("Ref1LastName"));
                        updaterefonecity = cws.checknullvalue(object.getString("Ref1City"));
                        updatereftwofirstname = cws.checknullvalue(object.getString("Ref2FirstName"));
                        updatereftwomiddlename = cws.checknullvalue(object.getString("Ref2MiddleName"));
                        updatereftwolastname = cws.checknullvalue(object.getString("Ref2LastName"));
                        updatereftwocity = cws.checknullvalue(object.getString("Ref2City"));
                        updatephotourl = cws.checknullvalue(object.getString("Photo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Dismissed before filling on every path, because doInBackground catches its own
                // exceptions and always returns.
                pd.dismiss();
                edtfirstname.setText(updatefirstname);
                edtmiddlename.setText(updatemiddlename);
                edtlastname.setText(updatelastname);
                edtheadfirstname.setText(updateheadfirstname);
                edtheadmiddlename.setText(updateheadmiddlename);
                edtheadlastname.setText(updateheadlastname);
                edtrefonefirstname.setText(updaterefonefirstname);
                edtrefonemiddlename.setText(updaterefonemiddlename);
                edtrefonelastname.setText(updaterefonelastname);
                edtrefonecity.setText(updaterefonecity);
                edtreftwofirstname.setText(updatereftwofirstname);
                edtreftwomiddlename.setText(updatereftwomiddlename);
                edtreftwolastname.setText(updatereftwolastname);
                edtreftwocity.setText(updatereftwocity);

                // An id that matches no relation leaves the picker unset, so next asks for it.
                if (updaterelationname != null) {
                    txtrelation.setText(updaterelationname);
                    // The id is taken only when it matched a label, so relationstr and the shown
                    // label stay in step.
                    relationstr = updaterelationid;
                }

                // A blank address leaves photourl as "" and the layout's default image in place.
                if (updatephotourl != null && !updatephotourl.equals("")) {
                    photourl = updatephotourl;
                    // Picasso loads asynchronously; the placeholder shows until the image arrives
                    // and stays if loading fails.
                    Picasso.get()
                            .load(photourl)
                            .error(activity.getResources().getDrawable(R.drawable.reg_photo_placeholder))
                            .placeholder(activity.getResources().getDrawable(R.drawable.reg_photo_placeholder))
                            .into(imgprofilepic);
                }
            }
        }.execute();
    }

    /**
     * Rows of the relation picker, inflated from custom_spinner like the blood-group picker's.
     */
    public class Relationadapter extends ArrayAdapter<String> {
        /**
         * Used to get the inflater in getCustomView.
         */
        private Context context;
        String[] itemlist;

        public Relationadapter(Context ctx, int txtViewResourceId, String[] attachplist) {
            super(ctx, txtViewResourceId, attachplist);
            // The same array the list shows; row positions index it directly.
            itemlist = attachplist;
            context = ctx;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            // Dropdown rows and list rows share one layout.
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a new row on every call and does not reuse cnvtView; the label goes into the
         * txtaddcontact text view.
         */
        public View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mySpinner = inflater.inflate(R.layout.custom_spinner, prnt, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.txtaddcontact);
            main_text.setText(itemlist[pos]);
            return mySpinner;
        }
    }

    @Override
    protected void onDestroy() {
        // A screen rotated or closed while the saved record loads takes its dialog along; the
        // dismiss in onPostExecute then does nothing.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
