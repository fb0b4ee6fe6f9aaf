// Stand-in for the MuPDF viewer, which no registry serves: only the members this app calls.
package com.artifex.mupdf.viewer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The PDF viewer screen the app opens with a file URI as intent data. There is no PDF engine in
 * this build, so it only names the document it was asked to show.
 */
public class DocumentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("PDF viewer is not available in this build."
                + (uri != null ? "\n" + uri.getLastPathSegment() : ""));
        setContentView(message);
    }
}
