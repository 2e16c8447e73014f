/*
 * Start screen for image recovery: the scan button starts Scanner, an AsyncTask handed the count
 * label, the buttons and the loader, and 4000 ms later a Facebook interstitial is shown if one has
 * loaded. It also holds the static RESTORE_DIR that restores copy into. onCreate and onResume set
 * it from SessionManagement's saved path when isChecked is true, and otherwise to "Restored
 * Photos" on external storage. A publisher interstitial is requested on back and shown as soon as
 * it loads.
 */
package pelrenix.reoverdeletedphotos2018.recovery_image;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import pelrenix.reoverdeletedphotos2018.R;
import pelrenix.reoverdeletedphotos2018.aa_splash.pubads.PublisherInterstitial;

public class MainActivity extends AppCompatActivity {

    /**
     * ListActivity joins this directly with a file name, so the default value ends with "/".
     */
    public static String RESTORE_DIR;
    public static String PKG;

    /**
     * The current scan task, null until the first scan. onResume checks its status to decide
     * whether to reset the views.
     */
    Scanner scanner;
    private TextView number_text;
    private Toolbar toolbar;

    private LinearLayout scan_button;
    private LinearLayout image_main;
    private LinearLayout loader_layout;
    private LinearLayout show_button;

    private LoadingAnimationView progressBar;

    private PublisherInterstitial pubAdInterstitial;
    private InterstitialAd interstitialAdFB;

    private void initPubAdInterstitial() {
        pubAdInterstitial = new PublisherInterstitial(this);
        // A publisher interstitial is shown as soon as it loads. A new one is requested when one
        // closes only while this screen stays open: the ad is asked for on back, and a load then
        // would show again at once, endlessly.
        pubAdInterstitial.setPubAdListener(new PublisherInterstitial.OnPubAdListener() {
            @Override
            public void onPubAdClosed() {
                super.onPubAdClosed();
                if (!isFinishing())
                    loadPubInterstitial();
            }

            @Override
            public void onPubAdFailedToLoad(String error) {
                super.onPubAdFailedToLoad(error);
                Log.e("error", " "+error);

            }

            @Override
            public void onPubAdLoad() {
                super.onPubAdLoad();
                pubAdInterstitial.showPubAds();
                Log.e("adload finish", " ");

            }
        });
    }

    /**
     * Creates the Facebook interstitial and starts loading it. Each dismissal loads another one,
     * so a later scan can show a fresh ad.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAdFB.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("abc", "bu"+adError.getErrorCode()+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }
    /**
     * Does nothing before initPubAdInterstitial has run or while an ad is already loaded.
     */
    private void loadPubInterstitial() {
        if (pubAdInterstitial != null) {
            if (!pubAdInterstitial.isAdLoaded()) {
                Log.e("adload start", " ");
                pubAdInterstitial.loadPubAd();
            }
        }
    }
    /**
     * Shows nothing if the ad has not finished loading, so a scan started too early gets no ad.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onDestroy() {
        // A scan started less than 4000 ms ago would otherwise show the ad over a closed screen.
        handler.removeCallbacks(showAdRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, so isFinishing is already true when the requested ad
        // closes, and no further ad is loaded.
        super.onBackPressed();
        loadPubInterstitial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_images);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Recover Images");
        }
        loadFBInterstitialAd();
        initPubAdInterstitial();
        PKG = "com.example.restoreimage";

        number_text = findViewById(R.id.number_text);
        scan_button = findViewById(R.id.scan_button);
        show_button = findViewById(R.id.show_button);
        image_main = findViewById(R.id.image_main);
        loader_layout = findViewById(R.id.loader_layout);

        scan_button.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.progress_bar);

        // Chooses the restore folder from the saved SessionManagement setting.
        SessionManagement session = new SessionManagement(getApplicationContext());

        number_text.setVisibility(View.INVISIBLE);
        if(session.isChecked()){
            RESTORE_DIR = session.getPath();
        }
        else {
            RESTORE_DIR = Environment.getExternalStorageDirectory().toString() + "/Restored Photos/";

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Created when the activity is built on the main thread, so showAdRunnable runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial();
            handler.removeCallbacks(showAdRunnable);
        }
    };


    @Override
    protected void onResume() {

        // A scan still running (an ad shown over it pauses the screen) keeps its progress shown.
        if (scanner == null || scanner.getStatus() == AsyncTask.Status.FINISHED) {
            image_main.setVisibility(View.VISIBLE);
            loader_layout.setVisibility(View.GONE);
            number_text.setVisibility(View.INVISIBLE);

            progressBar.setVisibility(View.INVISIBLE);
            loader_layout.setVisibility(View.GONE);
        }


        scan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling and hiding the button keeps a second scan from starting while one
                // runs.
                scan_button.setEnabled(false);
                scan_button.setVisibility(View.GONE);

                image_main.setVisibility(View.GONE);
                number_text.setVisibility(View.VISIBLE);
                number_text.setText("Detected images: 0 Picture (0 B)");
                progressBar.setVisibility(View.VISIBLE);
                loader_layout.setVisibility(View.VISIBLE);

                progressBar.startAnimation();
                scanner = new Scanner(MainActivity.this, number_text, scan_button, show_button, progressBar);
                scanner.execute();
                // The ad waits 4000 ms after the scan starts; onDestroy cancels it if the screen
                // closes first.
                handler.postDelayed(showAdRunnable, 4000);
            }
        });

        // Read again on each resume, so a change to the saved setting applies to the next restore.
        SessionManagement session = new SessionManagement(getApplicationContext());
        if(session.isChecked()){
            RESTORE_DIR = session.getPath();
        }
        else {
            RESTORE_DIR = Environment.getExternalStorageDirectory().toString() + "/Restored Photos/";
        }
        super.onResume();
    }
}
