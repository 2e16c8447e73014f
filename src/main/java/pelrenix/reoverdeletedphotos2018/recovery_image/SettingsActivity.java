/*
 * Shows the settings screen: a toolbar with an up arrow, a row that shows the restore folder and
 * opens a folder dialog, and rows that rate or share the app. The folder label reads
 * SessionManagement once at creation and again whenever the dialog is dismissed, so it shows
 * whatever the dialog saved. Every row's clicks go through the single onClick switch.
 */
package pelrenix.reoverdeletedphotos2018.recovery_image;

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
    private Dialog dialog;
    private static String LOG_TAG = "EXAMPLE";
    TextView directoryPath;

    LinearLayout directoryLayout;
    CustomDialogClass customDialog;
    LinearLayout shareLayout;
    LinearLayout rateLayout;
    LinearLayout aboutLayout;
    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; an id with no matching case takes no action.
        switch (v.getId()){
            case R.id.directory_layout:

                customDialog.show();
                break;
            case R.id.rate_layout:

                // The market URI opens this package's page in a store app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app: the same page opens on the web.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.share_layout:

                // ACTION_SEND with type text/plain lets the user pick any app that accepts shared
                // text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Restore deleted photo");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar= findViewById(R.id.toolbar);
        directoryLayout = findViewById(R.id.directory_layout);
        shareLayout = findViewById(R.id.share_layout);
        rateLayout = findViewById(R.id.rate_layout);
        aboutLayout = findViewById(R.id.about_layout);
        customDialog = new CustomDialogClass(this);
        // Not cancelable, so the back key and outside taps do not close it, and the dismiss
        // listener below runs only when the dialog is dismissed some other way.
        customDialog.setCancelable(false);
        setSupportActionBar(toolbar);
        directoryPath = findViewById(R.id.directory_path);

        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so this
        // order must stay.
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        SessionManagement session = new SessionManagement(getApplicationContext());
        // Without a saved choice, the label shows the default "/Restored Photos/" folder under
        // external storage. The dismiss listener repeats this same choice, so both places need to
        // change together.
        if(session.isChecked()){
            directoryPath.setText(session.getPath());
        }else{
            directoryPath.setText(Environment.getExternalStorageDirectory().toString()+"/Restored Photos/");
        }
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Reading the preferences again on dismiss picks up a path the dialog may have
                // just saved.
                SessionManagement session = new SessionManagement(getApplicationContext());
                if(session.isChecked()){
                    directoryPath.setText(session.getPath());
                }else{
                    directoryPath.setText(Environment.getExternalStorageDirectory().toString()+"/Restored Photos/");
                }
            }
        });
        // Every row uses the activity's own onClick, so new rows need a matching case in its
        // switch.
        directoryLayout.setOnClickListener(this::onClick);
        shareLayout.setOnClickListener(this::onClick);
        rateLayout.setOnClickListener(this::onClick);
        aboutLayout.setOnClickListener(this::onClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

}
