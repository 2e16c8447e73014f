/*
 * Walks each external storage mount on a background thread and collects video files found under
 * dot-prefixed folders into the static folderImage map, keyed by the folder holding them, while
 * counting them and summing their sizes. onPreExecute empties the map, doInBackground runs the
 * depth-first walk in scanStorage, and each folder with videos triggers a progress update that
 * rewrites the count and size label. onPostExecute then either reveals a button that opens
 * ListActivity or reports that nothing was found. An interstitial ad is requested in the
 * constructor, tried after that button is tapped, and requested again each time it closes.
 */
package pelrenix.reoverdeletedphotos2018.recover_video;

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
import java.util.Iterator;
import java.util.Stack;

import pelrenix.reoverdeletedphotos2018.R;
import pelrenix.reoverdeletedphotos2018.common.UtilsVideos;

public class Scanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {

    /**
     * Static, so the results outlive the task; each scan clears it before it starts. Keyed by
     * folder path.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    private Activity activity;
    private TextView number_text;
    private LinearLayout show_button;
    private LinearLayout scan_btn;
    private LoadingAnimationView progressBar;
    private TextView show_text;
    private ImageView scan_icon;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Running totals for the whole scan, written during the walk and read by the progress and
     * result steps; they are zeroed only by construction, and an AsyncTask instance runs once, so
     * each scan uses a fresh Scanner.
     */
    int videoCount = 0;
    long totalSize=0;
    public Scanner(Activity activity, TextView number_text, LinearLayout scan_btn, LinearLayout show_button, LoadingAnimationView progressBar ) {
        this.activity = activity;
        this.number_text = number_text;
        this.show_button = show_button;
        this.scan_btn = scan_btn;
        this.progressBar=progressBar;
        videoCount = 0;
        // The ad is requested here so it can load while the scan runs; showAdmobInterstitial skips
        // it if it is not ready.
        mInterstitialAdMob = createAdmobInterstitial();
        this.loadAdmobAd();
    }
    /**
     * Formats a byte count with 1024-based units, picking the largest unit the size reaches and
     * dropping the decimal above 100 of that unit: 1536 gives "1.5 KB", 157286400 gives "150 MB",
     * 500 gives "500 B". String.format uses the default locale, so the decimal mark follows the
     * device.
     */
    public static String convertStorage(long size) {

        long GIG = 1024 * 1024 * 1024;
        long MIG = 1024 * 1024;
        long KIG = 1024;

        float ffSize;

        if (size >= GIG) {
            ffSize = (float)size / GIG;
            return String.format("%.1f GB", ffSize);

        } else if (size >= MIG) {
            ffSize = (float)size / MIG;
            if (ffSize> 100) {
                return String.format("%.0f MB", ffSize);
            } else {
                return String.format("%.1f MB", ffSize);
            }

        } else if (size >= KIG) {
            ffSize = (float)size/ KIG;
            if (ffSize> 100) {
                return String.format("%.0f KB", ffSize);
            } else {
                return String.format("%.1f KB", ffSize);
            }
        }

        return String.format("%d B", size);

    }
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }
    private InterstitialAd createAdmobInterstitial() {
        final InterstitialAd mInterstitialAd = new InterstitialAd(this.activity);
        mInterstitialAd.setAdUnitId(this.activity.getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override
            public void onAdClosed() {
                // Requesting again on close gives the next tap of the show button an ad to show.
                loadAdmobAd();
            }
            @Override public void onAdOpened() {}
        });
        return mInterstitialAd;
    }


    private void showAdmobInterstitial() {
        if (this.mInterstitialAdMob != null && this.mInterstitialAdMob.isLoaded()) {
            this.mInterstitialAdMob.show();
        }
    }


    /**
     * Depth-first walk with an explicit stack, seeded with the top-level entries of each mount; a
     * null or empty mount set, or unlistable mount roots, leave the stack empty and the walk ends
     * at once with no videos.
     */
    protected Void scanStorage(Void... params) {
        Stack<String> stack = new Stack<>();
        HashSet<String> mounts = UtilsVideos.getExternalMounts();

        if (mounts != null && mounts.size() > 0) {
            Iterator<String> iterator = mounts.iterator();
            while (iterator.hasNext()) {
                File[] rootFiles = new File(iterator.next()).listFiles();
                if (rootFiles != null && rootFiles.length >= 1) {
                    for (File file : rootFiles) {
                        stack.push(file.getAbsolutePath());
                    }
                }
            }
        }
        while (!stack.isEmpty()) {
            String path = stack.pop();
            File dir = new File(path);
            // Entries pushed from a mount root may be plain files and are skipped here; listFiles
            // returns null for folders that cannot be read, and those are skipped too.
            if (!dir.isFile()) {
                File[] children = dir.listFiles();
                if (children != null) {
                    if (children.length >= 1) {
                        ArrayList<String> videos = new ArrayList<>();
                        for (File child : children) {
                            if (child.isDirectory()) {
                                stack.push(child.getAbsolutePath());
                            } else {
                                // only videos inside hidden folders are collected
                                if (path.contains("/.")) {
                                    // The path test above matches a dot-prefixed segment anywhere
                                    // in the folder's path, so "/storage/emulated/0/.cache/clips"
                                    // qualifies as well as ".cache" itself.
                                    if (UtilsVideos.isVideoFile(child)) {
                                        videos.add(child.getAbsolutePath());
                                        totalSize=totalSize+child.length();
                                        videoCount++;
                                    }
                                }

                            }
                        }
                        // Only folders that gave at least one video get an entry; the whole shared
                        // map goes to publishProgress, though the progress handler reads only the
                        // counters.
                        if (videos.size() > 0) {
                            folderImage.put(path, videos);
                            publishProgress(folderImage);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread after the walk; the show button's listener passes the final count as
     * the "size" extra, then tries the ad.
     */
    protected void showScanResult(Void result) {
        super.onPostExecute(result);
        if (videoCount != 0) {
            this.progressBar.stopAnimation();
            show_button.setEnabled(true);
            show_button.setVisibility(View.VISIBLE);
            scan_btn.setEnabled(true);
            show_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ListActivity.class);
                    intent.putExtra("size", videoCount);
                    activity.startActivity(intent);
                    showAdmobInterstitial();
                }
            });
        } else {
            this.progressBar.stopAnimation();
            number_text.setText("No video found!");
            // Nothing to show, so the scan button comes back for another scan.
            scan_btn.setEnabled(true);
            scan_btn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads the counters rather than values, so the label shows running totals such as "Detected
     * Videos: 3 Video (1.5 MB)".
     */
    protected void updateProgressText(HashMap<String, ArrayList<String>>... values) {
        super.onProgressUpdate(values);
        if (videoCount != 0) {
            number_text.setText("Detected Videos: " + videoCount + " Video ("+convertStorage(totalSize)+")");
        } else {
            number_text.setText("No Videos found!");
        }
    }
    /**
     * Async task execution part
     */

    @Override
    protected Void doInBackground(Void... params) {
        return scanStorage();
    }

    @Override
    protected void onPostExecute(Void result) {
        showScanResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clearing here, on the UI thread before the walk starts, keeps entries from an earlier
        // scan out of this one's results.
        folderImage.clear();
    }

    @Override
    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... values) {
        updateProgressText(values);
    }
}
