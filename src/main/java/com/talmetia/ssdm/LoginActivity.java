/*
 * Collects a date of birth, mobile number and unique id, and checks that each is filled and that a
 * network is up. It then posts them as a contact_login JSON request from an AsyncTask and, on a
 * success reply, opens RegistrationActivity with the raw reply attached. The date can only be set
 * through a DatePickerDialog whose listener writes formatted text into selecteddatelogin; that
 * text is both what the empty check tests and what gets sent. The shared preference flag
 * loginprefforchhatedi is committed as true before RegistrationActivity opens after a successful
 * login, and as false when the register link opens it. setupviews must run before any listener is
 * attached, because it creates cws, themedContext, ssdmpref and every view reference.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetia.ssdm.model.CallWebServiceReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    ImageView imgcaledar;
    TextView txtregister;
    /**
     * Written only by onDateSetHandelerstart, so empty text here means no date has been picked
     * yet.
     */
    TextView selecteddatelogin;
    EditText edtloginmobileno;
    EditText edtuniqueidno;
    Button btnsignin;

    /**
     * Set to this in setupviews so the anonymous listeners can pass the activity as an Intent
     * context, since inside them this is the listener.
     */
    Activity activity;
    /**
     * Context for the toasts, progress dialog and date picker, giving them the dialog theme chosen
     * in setupviews.
     */
    ContextThemeWrapper themedContext;

    SharedPreferences ssdmpref;
    CallWebServiceReader cws;
    /**
     * Stays null until the first sign-in; created in onPreExecute and dismissed in onPostExecute
     * or onDestroy.
     */
    ProgressDialog pd;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    String loginresponse;

    ImageButton imgbtnback;
    LinearLayout llimgbtnback;

    /**
     * Today's date, refreshed on each selectdate call and used only as the picker's starting
     * selection.
     */
    int _year;
    int _month;
    int _day;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page_view);
        // Must come before the listeners below, since the view fields are null until setupviews
        // assigns them.
        setupviews();

        // The back button and its surrounding layout both close the screen with the same reverse
        // slide, so a tap just outside the small icon still works.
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


        btnsignin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in the order date, mobile, unique id, and only the first missing
                // field is reported. Only an exactly empty string is rejected, so spaces alone
                // pass.
                if(selecteddatelogin.getText().toString().equals("")){
                    Toast.makeText(themedContext, "Please select your date of birth.",
                            Toast.LENGTH_LONG).show();
                }else if(edtloginmobileno.getText().toString().equals("")){
                    Toast.makeText(themedContext, "Please fill mobile number.",
                            Toast.LENGTH_LONG).show();
                }else if(edtuniqueidno.getText().toString().equals("")){
                    Toast.makeText(themedContext, "Please fill unique id.",
                            Toast.LENGTH_LONG).show();
                }else {

                    // All three conditions must hold; with no active network, or one not available
                    // or not connected, only a toast is shown and no request is made.
                    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (conMgr.getActiveNetworkInfo() != null
                            && conMgr.getActiveNetworkInfo().isAvailable()
                            && conMgr.getActiveNetworkInfo().isConnected()) {
                        // Arguments follow getlogindata's parameter order (unique id, date,
                        // mobile), not the order in which the fields were checked.
                        getlogindata(edtuniqueidno.getText().toString(),selecteddatelogin.getText().toString(),edtloginmobileno.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });



        imgcaledar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectdate();
            }
        });

        txtregister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent registration = new Intent(activity,RegistrationActivity.class);

                // Stores false before opening the same RegistrationActivity that a successful
                // login opens with true, so that screen can tell the two routes apart. commit
                // writes synchronously, so the value is saved before startActivity.
                SharedPreferences.Editor Ed = ssdmpref.edit();
                Ed.putBoolean("loginprefforchhatedi",false);
                Ed.commit();

                startActivity(registration);
                overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
            }
        });

    }


    /**
     * Shows a blocking dialog on the UI thread, builds and posts the request on a worker thread,
     * then parses the reply back on the UI thread. The parameters are final so the anonymous task
     * can capture them.
     */
    private void getlogindata(final String uniqno, final String selecteddate, final String mobileno) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(themedContext);
                pd.setMessage("Please wait...");
                // Not cancelable, so the form can't be used while a request runs; only
                // onPostExecute or onDestroy removes it.
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Allows network calls on this worker thread's StrictMode policy.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitNetwork().build();
                StrictMode.setThreadPolicy(policy);

                // The body ends up as
                // {"request":"contact_login","login_details":{"uniqueId":…,"birthdate":…,"mobile":…}}.
                // Each put has its own try, so a failure on one key still lets the others be
                // added.
                JSONObject json = new JSONObject();

                try {
                    json.put("request", "contact_login");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject jobjlogin_details = new JSONObject();
                try {
                    jobjlogin_details.put("uniqueId", uniqno);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jobjlogin_details.put("birthdate", selecteddate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    jobjlogin_details.put("mobile", mobileno);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    // login_details goes in as a nested object, so the server sees two top-level
                    // keys rather than one flat set of fields.
                    json.put("login_details", jobjlogin_details);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Login details are credentials, so only the request type is logged
                Log.i("response", "contact_login request");

                // A failed call is printed and leaves loginresponse empty, so no earlier reply is
                // reused.
                try {
                    loginresponse = cws.excutePost(json.toString());
                    Log.i("response",loginresponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    loginresponse = "";
                }


                return null;
            }

            // Dismisses the dialog before parsing so it disappears on every outcome. An empty
            // reply, or one without "type", makes the parse throw JSONException, which is only
            // printed, so nothing is shown. A type other than success or error is also ignored.
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                pd.dismiss();

                try {
                    JSONObject objectformat = new JSONObject(loginresponse);
                    String type = objectformat.getString("type");
                    if (type.equals("success")) {
                        // The whole reply string travels as the loginresponse extra; nothing here
                        // reads fields from it beyond type.
                        Intent chhatediregister = new Intent(activity,RegistrationActivity.class);
                        chhatediregister.putExtra("loginresponse",loginresponse);

                        // The flag is committed before startActivity, so it is already set when
                        // RegistrationActivity starts.
                        SharedPreferences.Editor Ed = ssdmpref.edit();
                        Ed.putBoolean("loginprefforchhatedi",true);
                        Ed.commit();

                        startActivity(chhatediregister);
                        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    } else if (type.equals("error")) {
                        Toast.makeText(themedContext, "Unable to get contact details",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();


    }


    /**
     * Uses the Holo light dialog theme from HONEYCOMB on and a light no-title theme before it.
     * Opens the private "ssdmpref" preferences file, binds the views and hides the soft keyboard
     * on entry.
     */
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
        ssdmpref = activity.getSharedPreferences("ssdmpref", Context.MODE_PRIVATE);


        imgcaledar = (ImageView)findViewById(R.id.imgcaledar);
        txtregister = (TextView)findViewById(R.id.txtregister);
        selecteddatelogin = (TextView)findViewById(R.id.selecteddatelogin);
        edtloginmobileno = (EditText)findViewById(R.id.edtloginmobileno);
        edtuniqueidno = (EditText)findViewById(R.id.edtuniqueidno);
        btnsignin = (Button)findViewById(R.id.btnsignin);

        imgbtnback = (ImageButton)findViewById(R.id.imgbtnback);
        llimgbtnback = (LinearLayout)findViewById(R.id.llimgbtnback);

        // Keeps the keyboard closed when the screen opens, so the whole form stays visible until a
        // field is tapped.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Each opening starts the picker on today's date, not on the date picked last.
     */
    protected void selectdate() {
        final Calendar c = Calendar.getInstance();
        _year = c.get(Calendar.YEAR);
        _month = c.get(Calendar.MONTH);
        _day = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(themedContext, onDateSetHandelerstart, _year,
                _month, _day).show();

    }

    /**
     * Builds a "d-M-yyyy" string from the picker numbers, parses it with the dd-MM-yyyy pattern
     * and reformats it for display. The pattern's default lenient parsing accepts single-digit day
     * and month.
     */
    private DatePickerDialog.OnDateSetListener onDateSetHandelerstart = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            SimpleDateFormat inFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat outFormat = new SimpleDateFormat("dd/M/yyyy");
            // DatePicker months are zero-based
            String pickeddate = dayOfMonth + "-" + (month + 1) + "-" + year;
            Date date = null;
            try {
                date = inFormat.parse(pickeddate);
                // Prints the parsed Date and its dd-MM-yyyy form to standard output, so a day of 5
                // in the first month prints as "05-01-yyyy".
                System.out.println(date);
                System.out.println(inFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // outFormat pads the day but not the month. For example, day 5 with month index 0 is
            // built as "5-1-yyyy" and shown as "05/1/yyyy". This shown text is what gets sent as
            // birthdate.
            selecteddatelogin.setText(outFormat.format(date));

        }
    };

    @Override
    protected void onDestroy() {
        // A screen rotated or closed while the sign-in runs takes its dialog along; the dismiss in
        // onPostExecute then does nothing.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
