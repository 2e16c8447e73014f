/*
 * Settings screen with rows to pick the restore folder through a dialog, share the app, rate it in
 * the store, and an about row. All four rows use the activity as their click listener, and onClick
 * dispatches on the view id. The folder label shows the saved path when the checked flag is set,
 * or otherwise a default "Restored Audio" folder under external storage. The label is worked out
 * again when the dialog is dismissed, so a new choice appears at once.
 */
package pelrenix.reoverdeletedphotos2018.recover_audio;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pelrenix.reoverdeletedphotos2018.R;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    LinearLayout directoryLayout, shareLayout, rateLayout, aboutLayout;
    TextView directoryPathText;
    CustomDialogClass customDialog;
    private Dialog dialog;
    private static String LOG_TAG = "EXAMPLE";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.directory_layout:
                customDialog.show();
                break;
            case R.id.share_layout:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text carries a store link built from this app's package name, so it
                // points to whichever app is installed.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&hl=en");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Restore deleted photo");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.rate_layout:
                try {
                    // The market: scheme needs an app that can handle it; without one
                    // startActivity throws ActivityNotFoundException.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No store app: the same page opens on the web.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }
                break;
            case R.id.about_layout:
                // The about row has no action.
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.toolbar);
        directoryLayout = findViewById(R.id.directory_layout);
        shareLayout = findViewById(R.id.share_layout);
        rateLayout = findViewById(R.id.rate_layout);
        aboutLayout = findViewById(R.id.about_layout);
        customDialog = new CustomDialogClass(this);
        // A non-cancelable dialog ignores the back key and outside touches, so only its own
        // buttons close it.
        customDialog.setCancelable(false);
        setSupportActionBar(toolbar);
        directoryPathText = findViewById(R.id.directory_path);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must come after it.
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's up arrow behaves like the back key and closes this screen.
                onBackPressed();
            }
        });
        // The flag is checked first because getPath has a placeholder default, not a real folder.
        SessionManagement sessionManagement = new SessionManagement(getApplicationContext());
        if (sessionManagement.isChecked()) {
            directoryPathText.setText(sessionManagement.getPath());
        } else {
            directoryPathText.setText(Environment.getExternalStorageDirectory().toString() + "/Restored Audio/");
        }
        // The dialog writes its choice to preferences, so the listener reads them again instead of
        // taking a value from the dialog.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                SessionManagement sessionManagement = new SessionManagement(getApplicationContext());
                if (sessionManagement.isChecked()) {
                    directoryPathText.setText(sessionManagement.getPath());
                } else {
                    directoryPathText.setText(Environment.getExternalStorageDirectory().toString() + "/Restored Audio/");
                }
            }
        });
        directoryLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

}
