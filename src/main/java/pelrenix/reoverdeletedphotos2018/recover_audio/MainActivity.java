/*
 * The start screen for audio recovery: the scan button hides the intro views and runs a Scanner
 * task, handing it the text, buttons and animation it updates. It also sets the static
 * RESTORE_DIR, which ListActivity copies into, to the path saved in SessionManagement if that
 * option is checked, or to "Restored Audio/" on external storage otherwise. This is done in
 * onCreate and again on every onResume. Two interstitial ads are used: the com.facebook.ads one is
 * loaded at creation and shown 4000 ms after a scan starts if it is ready, and the
 * PublisherInterstitial one is loaded on back press and shown as soon as it loads.
 */
package pelrenix.reoverdeletedphotos2018.recover_audio;

import android.annotation.SuppressLint;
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

	private Toolbar toolbar;
	/**
	 * Scanning Button
	 */
	private LinearLayout scan_button,show_button,image_main,loader_layout;
	/**
	 * Loading when scanning file
	 */
	private LoadingAnimationView progressBar;
	/**
	 * Loading text showing the detected audios
	 */
	private TextView number_text;
	/**
	 * Static so that ListActivity's restore can build target paths from it. The default ends in
	 * "/", so file names are appended directly.
	 */
	public static String RESTORE_DIR;

    public static String PKG;
	/**
	 * The latest scan. onResume checks its status to decide whether to reset the screen.
	 */
	Scanner scanner;


	Handler handler=new Handler();
	/**
	 * Shows the ad only if it has loaded. removeCallbacks drops any other pending post of this
	 * runnable.
	 */
	Runnable fbInterstitialRunnable=new Runnable() {
		@Override
		public void run() {
			showFBInterstitial();
			handler.removeCallbacks(this);
		}
	};
	private InterstitialAd interstitialAdFB;
	private PublisherInterstitial pubAdInterstitial;
	/**
	 * Only creates and wires the ad. Loading starts in loadPubInterstitial.
	 */
	private void initPubAdInterstitial(){
		pubAdInterstitial=new PublisherInterstitial(MainActivity.this);

		// A loaded ad is shown at once. Closing it starts another load only while this screen stays
		// open: the ad is asked for on back, and a load then would show again at once, endlessly.
		pubAdInterstitial.setPubAdListener(new PublisherInterstitial.OnPubAdListener(){
			@Override
			public void onPubAdClosed() {
				super.onPubAdClosed();
				if (!isFinishing())
					loadPubInterstitial();
			}

			@Override
			public void onPubAdFailedToLoad(String error) {
				super.onPubAdFailedToLoad(error);
				Log.e("error"," "+error);
			}

			@Override
			public void onPubAdLoad() {
				super.onPubAdLoad();
				pubAdInterstitial.showPubAds();
				Log.e("adload finish"," ");
			}
		});
	}
	/**
	 * Loads once in onCreate, and again after each dismissal, so a later scan can show a fresh ad.
	 */
	private void loadFBInterstitialAd() {
		interstitialAdFB = new InterstitialAd(this,getResources().getString(R.string.fb_interstitial));


		// Set the adListener
		interstitialAdFB.setAdListener(new InterstitialAdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e("abc","bu"+adError.getErrorCode()+adError.getErrorMessage());
				// Interstitial ad failed to load
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Interstitial ad is loaded and ready to be displayed

			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				interstitialAdFB.loadAd();
			}
		});

		interstitialAdFB.loadAd();
	}
	/**
	 * Skips the load when the ad was never created or is already loaded.
	 */
	private void loadPubInterstitial(){
		if (pubAdInterstitial != null && !pubAdInterstitial.isAdLoaded()) {
			Log.e("adload start"," ");
			pubAdInterstitial.loadPubAd();
		}
	}
	private void showFBInterstitial(){
		if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
			interstitialAdFB.show();
		}
	}

	@Override
	protected void onDestroy() {
		// A scan started less than 4000 ms ago would otherwise show the ad over a closed screen.
		handler.removeCallbacks(fbInterstitialRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super runs first and finishes the screen, so the onPubAdClosed check sees isFinishing as
		// true and does not reload.
		super.onBackPressed();
		loadPubInterstitial();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_audio);
		setSupportActionBar(findViewById(R.id.toolbar));

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Recover Audio");
		}
		PKG="com.example.restoreimage";
		loadFBInterstitialAd();
		initPubAdInterstitial();
		number_text=findViewById(R.id.number_text);
		scan_button=findViewById(R.id.scan_button);
		show_button=findViewById(R.id.show_button);
		image_main=findViewById(R.id.image_main);

		loader_layout = findViewById(R.id.loader_layout);
		scan_button.setVisibility(View.VISIBLE);

		progressBar = findViewById(R.id.progress_bar);
		// A saved, checked path replaces the default restore folder.
		SessionManagement session = new SessionManagement(getApplicationContext());

		number_text.setVisibility(View.INVISIBLE);

		if (session.isChecked()) {
			RESTORE_DIR=session.getPath();
		} else {
			RESTORE_DIR = (Environment.getExternalStorageDirectory()
					.toString() + "/Restored Audio/");

		}
	}

	public boolean onCreateOptionsMenu(Menu menu){
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The up arrow finishes this screen and returns to whatever is below it.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressLint("SetTextI18n")
	protected void onResume() {
		// A scan still running (an ad shown over it pauses the screen) keeps its progress shown.
		if (scanner == null || scanner.getStatus() == AsyncTask.Status.FINISHED) {
			image_main.setVisibility(View.VISIBLE);
			loader_layout.setVisibility(View.GONE);
			number_text.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			loader_layout.setVisibility(View.GONE);
		}
		// The button is disabled and hidden so that a second tap cannot start a parallel scan. The
		// interstitial is scheduled 4000 ms after the scan starts.
		scan_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity.this.scan_button.setEnabled(false);
				MainActivity.this.scan_button.setVisibility(View.GONE);
				MainActivity.this.image_main.setVisibility(View.GONE);
				MainActivity.this.number_text.setVisibility(View.VISIBLE);
				MainActivity.this.number_text.setText("Detected Audios: 0 Audio (0 B)");
				MainActivity.this.progressBar.setVisibility(View.VISIBLE);
				MainActivity.this.loader_layout.setVisibility(View.VISIBLE);
				MainActivity.this.progressBar.startAnimation();
				scanner = new Scanner(MainActivity.this, number_text, scan_button, show_button, progressBar);
				scanner.execute();
				handler.postDelayed(fbInterstitialRunnable,4000);

			}
		});
		// Read again on each resume, so a folder chosen elsewhere applies to the next restore.
		SessionManagement session = new SessionManagement(getApplicationContext());

		if (session.isChecked()) {
			RESTORE_DIR=session.getPath();
		} else {
			RESTORE_DIR = (Environment.getExternalStorageDirectory()
					.toString() + "/Restored Audio/");

		}


		super.onResume();


	}

}
