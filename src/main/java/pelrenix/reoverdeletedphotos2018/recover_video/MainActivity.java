/*
 * Runs a screen that starts a background video scan and shows interstitial ads around it. onCreate
 * binds the views, starts loading a Facebook interstitial, prepares a publisher interstitial and
 * picks RESTORE_DIR from SessionManagement. onResume resets the views unless a scan is still
 * running, then binds the scan button. A tap hides the start views, launches a Scanner task and
 * posts showAdRunnable to run 4000 ms later on the shared handler. The publisher ad is requested
 * on back and shows as soon as it loads.
 */
package pelrenix.reoverdeletedphotos2018.recover_video;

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
     * Public and static, so other classes can read it. It is rewritten in both onCreate and
     * onResume. Example: with no saved path it becomes the external storage root followed by
     * "/Restored Videos/".
     */
    public static String RESTORE_DIR;

    public static String PKG;
    private LinearLayout image_main,scan_button,loader_layout,show_button;
    /**
     * Null until the first scan tap. onResume checks it and its AsyncTask status to tell whether a
     * scan is still running.
     */
    Scanner scanner;
    private PublisherInterstitial pubAdInterstitial;
    private InterstitialAd interstitialAdFB;
    /**
     * Built while the activity is constructed on the main thread, so showAdRunnable runs on the UI
     * thread.
     */
    Handler handler = new Handler();


    private TextView number_text;

    /**
     * Shows the Facebook ad only if it has finished loading, and otherwise does nothing, with no
     * retry. removeCallbacks then drops any other still-pending post of this same runnable.
     */
    Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial();
            handler.removeCallbacks(this);
        }
    };

    /**
     * Loading and showing are coupled here. Every successful load shows the ad at once, so
     * loadPubInterstitial means "show when ready". Closing starts another load only while this
     * screen stays open: the ad is asked for on back, and a load then would show again at once.
     */
    private void initPubAdInterstitial() {
        pubAdInterstitial = new PublisherInterstitial(this);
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
                Log.e("error", " " + error);

            }

            @Override
            public void onPubAdLoad() {
                super.onPubAdLoad();
                pubAdInterstitial.showPubAds();
                Log.e("adload finish", " ");
            }
        });
    }

    private void loadFBInterstitialAd() {
        // The placement ID comes from the fb_interstitial string resource.
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Requests a fresh ad after each dismissal, so a later scan on this screen can
                // show one again.
                interstitialAdFB.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("abc", "bu" + adError.getErrorCode() + adError.getErrorMessage());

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

    private void loadPubInterstitial() {
        // Skips the request while an ad is already loaded, so repeated calls do not stack loads.
        if (pubAdInterstitial != null && !pubAdInterstitial.isAdLoaded()) {
            Log.e("adload start", " ");
            pubAdInterstitial.loadPubAd();
        }
    }


    private void showFBInterstitial() {
        // If loading has not ended within the 4000 ms delay, the chance to show is skipped.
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
        super.onBackPressed();
        // Runs after super, which by default finishes the activity.
        loadPubInterstitial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_video);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Loading starts here so the ad has time to be ready before showAdRunnable fires.
        loadFBInterstitialAd();
        initPubAdInterstitial();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Recover Video");
        }
        PKG = "com.example.restoreimage";
        number_text = findViewById(R.id.number_text);
        scan_button = findViewById(R.id.scan_button);
        show_button = findViewById(R.id.show_button);
        image_main = findViewById(R.id.image_main);
        loader_layout = findViewById(R.id.loader_layout);
        scan_button.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.progress_bar);
        SessionManagement session = new SessionManagement(getApplicationContext());

        // INVISIBLE keeps the view's layout space, unlike GONE.
        number_text.setVisibility(View.INVISIBLE);

        // A saved custom path takes priority. Otherwise the default folder under external storage
        // is used, ending in a slash.
        if (session.isChecked()) {
            RESTORE_DIR = session.getPath();
        } else
            RESTORE_DIR = Environment.getExternalStorageDirectory().toString() + "/Restored Videos/";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and super still receives the item afterwards.
        if (item.getItemId() == android.R.id.home) {

            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    LoadingAnimationView progressBar;

    @Override
    protected void onResume() {
        // Puts the screen back into its pre-scan state, unless a scan is still running (an ad
        // shown over it pauses the screen), and rebinds the scan button on every resume.
        if (scanner == null || scanner.getStatus() == AsyncTask.Status.FINISHED) {
            image_main.setVisibility(View.VISIBLE);
            loader_layout.setVisibility(View.GONE);
            number_text.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            loader_layout.setVisibility(View.GONE);
        }
        // Each resume replaces the previous listener, so only one stays attached.
        scan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled and hidden, so a second tap cannot start a parallel Scanner while this
                // one runs.
                scan_button.setEnabled(false);
                scan_button.setVisibility(View.GONE);
                image_main.setVisibility(View.GONE);
                number_text.setVisibility(View.VISIBLE);
                // The counter starts at zero before the task reports anything.
                number_text.setText("Detected Videos: 0 Video (0 B)");

                progressBar.setVisibility(View.VISIBLE);
                loader_layout.setVisibility(View.VISIBLE);
                progressBar.startAnimation();
                // Scanner receives the counter text, both buttons and the loader view. execute()
                // starts it as an AsyncTask, whose status onResume checks.
                scanner = new Scanner(MainActivity.this, number_text, scan_button, show_button, progressBar);
                scanner.execute();
                // Show the interstitial a few seconds after the scan starts
                handler.postDelayed(showAdRunnable, 4000);

            }
        });
        // Read again on every resume, so a path changed while this screen was paused applies to
        // the next scan.
        SessionManagement session = new SessionManagement(getApplicationContext());

        if (session.isChecked()) {
            RESTORE_DIR = session.getPath();
        } else
            RESTORE_DIR = Environment.getExternalStorageDirectory().toString() + "/Restored Videos/";
        super.onResume();

    }
}
