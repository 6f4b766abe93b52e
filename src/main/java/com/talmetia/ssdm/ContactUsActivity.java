/*
 * Contact screen with an embedded map, an email composer, a phone call, a copy-number dialog and a
 * website link, each started from a click listener set up in onCreate. The call button needs the
 * CALL_PHONE runtime permission: without it, the click requests the permission and returns, and
 * onRequestPermissionsResult clicks the button again once it is granted. The copy dialog is
 * rebuilt on every click and copies whatever text txnumber shows. Both back controls finish the
 * activity with the same slide animation.
 */
package com.talmetia.ssdm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class ContactUsActivity extends Activity {

    WebView wvdetail;
    LinearLayout txtsendemail, txtwebsite, llimgbtnback, btnphoneone, btnphonetwo;
    ImageButton imgbtnback;
    Activity activity;
    TextView txnumber, btnCopy, btnDone;
    Dialog whatappDialog;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the CALL_PHONE request.
     */
    static final int CALL_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_us_page_view);
        activity = this;

        wvdetail = (WebView) findViewById(R.id.wvdetail);
        btnphoneone = (LinearLayout) findViewById(R.id.btnphone_one);
        imgbtnback = (ImageButton) findViewById(R.id.imgbtnback);
        btnphonetwo = (LinearLayout) findViewById(R.id.btnphone_two);
        txtwebsite = (LinearLayout) findViewById(R.id.txtwebsite);
        txtsendemail = (LinearLayout) findViewById(R.id.txtsendemail);
        llimgbtnback = (LinearLayout) findViewById(R.id.llimgbtnback);
        txnumber = (TextView) findViewById(R.id.txnumber);


        String mapHtml = "<iframe src='https://www.google.com/maps/embed?pb=sample-location' width='100%' height='100%' style='border: none;'></iframe>";
        // A null base URL loads the HTML string as a standalone page, and the iframe is sized to
        // fill the whole WebView.
        wvdetail.loadDataWithBaseURL(null, mapHtml, "text/html", "utf-8", null);
        WebSettings webSettings = wvdetail.getSettings();
        // JavaScript, script-opened windows and plugins are switched on for the WebView that shows
        // the map.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(PluginState.ON);
        txtsendemail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email; if there
                // are none, startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mission.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
                email.putExtra(Intent.EXTRA_TEXT, "body of email");
                try {
                    startActivity(Intent.createChooser(email, "Send mail..."));
                }
                catch (ActivityNotFoundException ex)
                {
                    Toast.makeText(ContactUsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnphoneone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                Log.i("Make call", "");
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:01234567890"));
                try
                {
                    // ACTION_CALL requires CALL_PHONE. If it is not granted, the click asks for it,
                    // and onRequestPermissionsResult places the call once it is granted.
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST);
                        return;
                    }
                    startActivity(phoneIntent);

                    Log.i("Finished", "");
                }
                catch (ActivityNotFoundException ex)
                {
                    // Only a missing activity to handle the call is caught here; other exceptions
                    // propagate.
                    Toast.makeText(ContactUsActivity.this, "Call faild, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnphonetwo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each click, so its two buttons are looked up and bound
                // again every time.
                whatappDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                whatappDialog.setContentView(R.layout.whatsapp_dialog);
                // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window reach the window
                // behind it.
                whatappDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                whatappDialog.setCanceledOnTouchOutside(true);
                whatappDialog.setCancelable(true);

                btnCopy = (TextView) whatappDialog.findViewById(R.id.btnCopy);
                btnDone = (TextView) whatappDialog.findViewById(R.id.btnDone);

                btnCopy.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the text shown in txnumber at the moment of the tap, using the
                        // android.text ClipboardManager, then closes the dialog.
                        clipboard.setText(txnumber.getText().toString());
                        whatappDialog.dismiss();
                    }
                });

                btnDone.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        whatappDialog.dismiss();
                    }
                });

                whatappDialog.show();
            }
        });

        txtwebsite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The website address comes from the websitename_txt string resource and opens in
                // whichever app handles ACTION_VIEW for it.
                String url = getString(R.string.websitename_txt);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        imgbtnback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes the screen with the same slide animation as the other back control.
                finish();
                overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
            }
        });

        llimgbtnback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Same finish and animation as imgbtnback, so the wider layout area also acts as a
                // back control.
                finish();
                overridePendingTransition(R.anim.copy_of_slid_in, R.anim.copy_of_slid_out);
            }
        });

    }

    /**
     * Only the first result is checked because a single permission is requested; on denial or any
     * other request code nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CALL_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // performClick runs the call listener again, which now finds the permission granted
            // and starts the call.
            btnphoneone.performClick();
        }
    }

}
