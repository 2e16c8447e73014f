/*
 * Settings screen whose rows open a folder picker dialog, share a store link to the app, or open
 * its store page. The label under the directory row shows the saved path when one has been chosen,
 * else a default folder under external storage, and is refreshed from preferences each time the
 * picker closes.
 */
package pelrenix.reoverdeletedphotos2018.recover_video;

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

    private static String LOG_TAG = "EXAMPLE";
    private Toolbar toolbar;
    LinearLayout
            directoryLayout,
            shareLayout,
            rateLayout,
            aboutLayout;

    TextView directoryPathText;
    private Dialog dialog;
    CustomDialogClass customDialog;

    @Override
    public void onClick(View view) {

        // The activity itself is the listener for the four rows registered at the end of onCreate,
        // so each row is told apart by its view id.
        switch (view.getId()) {

            case R.id.directory_layout:
                customDialog.show();
                break;
            case R.id.share_layout:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The package name is read at run time, so the shared link names this app's own
                // store listing.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&hl=en");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Restore deleted photo");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.rate_layout:
                try {
                    // The market scheme is handled only by an installed store app; with none,
                    // startActivity throws ActivityNotFoundException.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No store app: the same page opens on the web.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }
                break;

            default:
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
        customDialog = new CustomDialogClass(SettingsActivity.this);
        // Non-cancelable, so back presses and outside taps do not close the picker; it closes
        // through its own controls.
        customDialog.setCancelable(false);
        // Must run before the getSupportActionBar calls below, which would otherwise return null.
        setSupportActionBar(toolbar);

        directoryPathText = findViewById(R.id.directory_path);

        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow behaves like the back key, returning to the previous screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        SessionManagement session = new SessionManagement(getApplicationContext());

        // The saved path counts only once the flag is set; the dismiss listener makes the same
        // choice.
        if (session.isChecked()) {

            directoryPathText.setText(session.getPath());
        } else {

            directoryPathText.setText(Environment.getExternalStorageDirectory().toString() + "/Restored Videos/");
        }

        // Runs whichever way the dialog closes and reads fresh values through a new
        // SessionManagement, so the label shows a path saved while the dialog was open and stays
        // as it was otherwise.
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                SessionManagement session = new SessionManagement(getApplicationContext());

                if (session.isChecked()) {

                    directoryPathText.setText(session.getPath());
                } else {

                    directoryPathText.setText(Environment.getExternalStorageDirectory().toString() + "/Restored Videos/");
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
