/*
 * Searches every storage mount for audio files that sit inside hidden folders, on a background
 * thread, and collects them in the shared static map keyed by folder path. onPreExecute empties
 * the map, doInBackground walks the directory tree and publishes progress each time a folder
 * yields matches, and the UI-thread callbacks show a running count and total size, then a results
 * button when the scan ends. An interstitial ad is built and loaded in the constructor, shown when
 * the results list is opened, and reloaded after each close. audioCount and totalSize are written
 * on the background thread and read in the UI callbacks.
 */
package pelrenix.reoverdeletedphotos2018.recover_audio;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

import pelrenix.reoverdeletedphotos2018.R;
import pelrenix.reoverdeletedphotos2018.common.UtilsAudio;

public class Scanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {

    private Activity activity;
    /**
     * Static, so results outlive this task and every instance shares them. Each scan clears it
     * before it starts.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    /**
     * Running totals for one scan; both start at zero for each new instance and only grow while
     * doInBackground runs.
     */
    int audioCount = 0;
    long totalSize = 0;
    private TextView show_text, number_text;
    private LinearLayout scan_btn, show_button;
    private ImageView scan_icon;

    private LoadingAnimationView progressBar;

    private InterstitialAd mInterstitialAdMob;

    /**
     * The ad request starts here on the calling thread, so a new Scanner should be built on the UI
     * thread before execute is called.
     */
    public Scanner(Activity a, TextView number_text, LinearLayout scan_btn, LinearLayout show_button, LoadingAnimationView progressBar) {
        this.activity = a;
        this.number_text = number_text;
        this.show_button = show_button;
        this.scan_btn = scan_btn;
        this.progressBar = progressBar;
        audioCount = 0;

        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();
    }

    /**
     * Formats a byte count with 1024-based units and one decimal, or none once the value passes
     * 100; e.g. 1536 gives "1.5 KB", 209715200 (200 × 1024 × 1024) gives "200 MB", 500 gives "500
     * B". String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String convertStorage(long size) {
        long Kb = 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;

        if (size >= Gb)
            return String.format("%.1f GB", (float) size / Gb);
        else if (size >= Mb) {
            float f = (float) size / Mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= Kb) {
            float f = (float) size / Kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", size);
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Builds the ad and attaches its listener. The caller loads it right after.
     */
    private InterstitialAd createAdmobInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdOpened() {

            }

            // Reloading on close keeps an ad ready for the next time the results list is opened.
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    /**
     * When no ad has finished loading, nothing is shown and no retry is made.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Holds directory paths still to visit; last in, first out, so the walk goes depth-first.
        Stack<String> dirs = new Stack<>();

        HashSet<String> hashSet = UtilsAudio.getExternalMounts();
        if (hashSet != null && hashSet.size() > 0) {
            // Only the immediate children of each mount root are pushed, so files lying directly
            // in a root are never examined.
            for (String root : hashSet) {
                File f = new File(root);
                File[] files = f.listFiles();
                if (files != null && files.length >= 1) {
                    for (File file : files) {
                        dirs.push(file.getAbsolutePath());
                    }

                }
            }
        }

        while (!dirs.isEmpty()) {
            String dir = dirs.pop();
            File file1 = new File(dir);
            // Seeded entries can be plain files, which are skipped here because they have no
            // listing.
            if (!file1.isFile()) {
                File[] listFile = file1.listFiles();
                if (listFile != null && listFile.length >= 1) {
                    ArrayList<String> imgList = new ArrayList<>();
                    for (File file : listFile) {
                        if (file.isDirectory()) {
                            dirs.push(file.getAbsolutePath());
                        } else {
                            // only files inside hidden folders count as recoverable
                            if (dir.contains("/.")) {
                                if (UtilsAudio.isAudioFile(file)) {
                                    imgList.add(file.getAbsolutePath());
                                    totalSize += file.length();
                                    audioCount++;
                                }
                            }

                        }
                    }
                    if (imgList.size() > 0) {
                        // Each popped folder adds at most one entry, holding only the matches
                        // directly inside it, not those of its subfolders.
                        folderImage.put(dir, imgList);
                        // Hands over the shared map itself; the UI callback reads only the
                        // counters.
                        publishProgress(folderImage);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread through onPostExecute; audioCount decides between showing the results
     * button and bringing back the scan button.
     */
    protected void showScanResult(Void aVoid) {
        super.onPostExecute(aVoid);
        if (audioCount != 0) {
            progressBar.stopAnimation();

            show_button.setEnabled(true);
            show_button.setVisibility(View.VISIBLE);

            scan_btn.setEnabled(true);
            show_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ListActivity.class);
                    // The list screen gets the file count under the "size" extra; the paths
                    // themselves stay in the static map.
                    intent.putExtra("size", audioCount);
                    activity.startActivity(intent);
                    // Called after startActivity, so the ad appears over the list screen that was
                    // just opened.
                    showAdmobInterstitial();
                }
            });
        } else {
            progressBar.stopAnimation();
            number_text.setText("No Audio found!");
            // Nothing to show, so the scan button comes back for another scan.
            scan_btn.setEnabled(true);
            scan_btn.setVisibility(View.VISIBLE);
        }
    }

    protected void showProgress(HashMap<String, ArrayList<String>>... values) {
        super.onProgressUpdate(values);
        if (audioCount != 0) {
            // With audioCount 3 and totalSize 1536 this shows "Detected Audios: 3 Audio (1.5 KB)".
            number_text.setText("Detected Audios: " + audioCount + " Audio ("
                    + convertStorage(totalSize) + ")");
        } else {
            number_text.setText("No Audio found!");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread before doInBackground starts, so the clear finishes
        // before any folder is added.
        folderImage.clear();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showScanResult(aVoid);
    }

    @Override
    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
        showProgress(values);
    }
}
