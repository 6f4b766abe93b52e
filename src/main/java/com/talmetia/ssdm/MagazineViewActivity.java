/*
 * Opens a PDF stored on the device in another app. The magazinename extra plus ".pdf" is looked up
 * under SSDM/Ebooks on external storage. If the file exists, it is handed out as a FileProvider
 * content URI with read permission to an activity that handles application/pdf. A missing file or
 * a missing viewer each shows a short toast, and this screen's own layout stays behind the viewer.
 */
package com.talmetia.ssdm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class MagazineViewActivity extends Activity {

    private static final String SEARCH_TEXT = "text";
    private static final String FILE_PATH = "filepath";
    /**
     * Static, so it keeps the last opened file name across instances; setupviews overwrites it on
     * every opening.
     */
    private static String SAMPLE_FILE = "";

    Activity activity;
    ContextThemeWrapper themedContext;
    String dailyquotetxt;
    String magazinenamestr;
    ImageButton imgbtnback;
    String FOLDER_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_page_view);
        setupviews();
    }

    private void setupviews() {
        activity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(activity,
                    android.R.style.Theme_Light_NoTitleBar);
        }

        // The extra is a base name without extension, so "issue1" resolves to
        // SSDM/Ebooks/issue1.pdf under the external storage root.
        magazinenamestr = getIntent().getStringExtra("magazinename");
        FOLDER_NAME = "SSDM/Ebooks";
        SAMPLE_FILE  = magazinenamestr + ".pdf";
        final File filepath = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME + "/" + SAMPLE_FILE);

        try {
            if (filepath.exists()) {


                final PackageManager packageManager = activity.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // The PDF is shared through the FileProvider so the viewer app can read it
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths; the general catch below prints it, and no viewer
                // opens.
                Uri pdfURI = FileProvider.getUriForFile(activity, "com.talmetia.ssdm.fileProvider", filepath);
                intent.setDataAndType(pdfURI, "application/pdf");
                // resolveActivity finds a handler before starting, so the no-viewer case becomes a
                // toast instead of an exception.
                if (intent.resolveActivity(packageManager) != null) {
                     startActivity(intent);
                } else {
                        Toast.makeText(this, "No application available to view PDF", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "File not available.", Toast.LENGTH_SHORT).show();
            }
        } catch(ActivityNotFoundException e) {}
          catch (Exception e) { e.printStackTrace(); }

    }
}
