/*
 * Walks every external storage mount on a background thread, collects image files that sit in
 * hidden folders, and updates the count text as folders are found. The constructor stores the
 * views and starts loading an interstitial ad. onPreExecute clears the shared folderImage map, and
 * doInBackground runs scanImages, which fills the map and the imageCount and totalSize counters.
 * Each folder with matches triggers onProgressUpdate to refresh the text. onPostExecute then
 * either reveals the show button, which opens ListActivity and tries to show the ad, or brings
 * back the scan button when nothing was found.
 */
package pelrenix.reoverdeletedphotos2018.recovery_image;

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
import pelrenix.reoverdeletedphotos2018.common.UtilsImages;

public class Scanner extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {
    /**
     * Shared across all instances; keys are folder absolute paths, values the image paths in that
     * folder. Each scan clears it before it starts.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    private TextView show_text;
    private Activity activity;
    private TextView number_text;
    private LinearLayout show_button;
    private LinearLayout scan_btn;
    private LoadingAnimationView progressBar;
    private ImageView scan_icon;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Written by the background scan and read on the UI thread in onProgressUpdate and
     * onPostExecute; the click handler passes it to ListActivity as the "size" extra.
     */
    int imageCount = 0;
    /**
     * Sum of the byte lengths of the collected images, turned into text by convertStorage.
     */
    long totalSize = 0;

    public Scanner(Activity activity , TextView number_text , LinearLayout scan_btn , LinearLayout show_button , LoadingAnimationView progressBar) {
        super();
        this.activity = activity;
        this.number_text = number_text;
        this.show_button = show_button;
        this.scan_btn = scan_btn;
        this.progressBar = progressBar;
        imageCount = 0;

        // The ad starts loading when the task is built, so it may be ready by the time the user
        // taps the show button.
        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();

    }

    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the scan, so folders from an earlier run do not mix with
        // this one.
        folderImage.clear();
    }

    protected Void doInBackground(Void... params) {

        scanImages(params);
        return null;
    }
     protected Void scanImages(Void... params){

         // An explicit stack gives a depth-first walk without recursion, so a deep folder tree
         // does not grow the call stack.
         Stack<String> dirs = new Stack<>();
         HashSet<String> externalStorage = UtilsImages.getExternalMounts();
         if (externalStorage != null && externalStorage.size() > 0) {

             // Only the entries inside each mount are pushed, not the mount itself. Plain files
             // among them are later popped and skipped by the isFile check, so files lying
             // directly in a mount root are never collected.
             for (String pathFile : externalStorage) {
                 File folderFile = new File(pathFile);

                 File[] listFile = folderFile.listFiles();

                 if (listFile != null && listFile.length >= 1) {
                     for (File fileEntry : listFile) {
                         dirs.push(fileEntry.getAbsolutePath());
                     }
                 }

             }

         }

         while (!dirs.isEmpty()) {
             String currentPath = dirs.pop();

             File currentFile = new File(currentPath);
             if (!currentFile.isFile()) {
                 // listFiles returns null for a folder that cannot be read, and the null check
                 // below then skips it.
                 File[] listImage = currentFile.listFiles();

                 if (listImage != null && listImage.length >= 1) {
                     ArrayList<String> listName = new ArrayList<>();
                     for (File image : listImage) {
                         if (image.isDirectory()) {
                             dirs.push(image.getAbsolutePath());


                         } else {
                             // Only images inside hidden folders (path containing "/.") are collected
                             if (currentPath.contains("/.")) {

                                 if(UtilsImages.isImageFile(image)){
                                     listName.add(image.getAbsolutePath());
                                     totalSize+=image.length();
                                     imageCount++;
                                 }

                             }

                         }
                     }

                     // Folders with no matching images are left out of the map entirely.
                     if (listName.size() > 0) {

                         folderImage.put(currentPath, listName);

                         // The whole shared map is passed, but onProgressUpdate reads only the two
                         // counters.
                         publishProgress(folderImage);

                     }
                 }
             }
         }

         return null;
    }

    protected void onProgressUpdate(HashMap<String, ArrayList<String>>... progress) {
        super.onProgressUpdate(progress);

        if(imageCount!=0){
            // For example, 3 images totalling 1536 bytes show as "Detected images: 3 Picture (1.5
            // KB)".
            number_text.setText("Detected images: "+imageCount+" Picture ("+ convertStorage(totalSize) +")");
        }else{
            number_text.setText("No image found!");
        }


    }

    /**
     * Picks the largest binary unit the size reaches, with 1 KB = 1024 bytes, and drops the
     * decimal above 100 in MB or KB. So 157286400 bytes is exactly 150 MB and gives "150 MB", 1536
     * gives "1.5 KB", and 500 gives "500 B". Formatting follows the default locale, so the decimal
     * separator can differ.
     */
    public static String convertStorage(long size) {
        long K = 1024;
        long M = K * K;
        long G = M * K;

        if(size>=G) {
            return String.format("%.1f GB", size/(float)G);
        }

        if(size>=M) {
            return String.format(size/(float)M > 100 ? "%.0f MB" : "%.1f MB", size/(float)M);
        }

        if(size>=K) {
            return String.format(size/(float)K > 100 ? "%.0f KB" : "%.1f KB", size/(float)K);
        }

        else {
            return String.format("%d B", size);
        }
    }


    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private InterstitialAd createAdmobInterstitial() {
        final InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(activity.getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Reloading after each close keeps an ad loading for the next tap.
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        });
        return mInterstitialAd;
    }

    private void showAdmobInterstitial() {
        // If the ad has not finished loading, the tap only opens the list and no ad is shown.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The count text keeps what onProgressUpdate last wrote in this branch; only the controls
        // change.
        if(imageCount!=0){
            progressBar.stopAnimation();
            show_button.setEnabled(true);
            show_button.setVisibility(View.VISIBLE);
            scan_btn.setEnabled(true);

            show_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // imageCount is read at tap time, after the task has finished, so the extra
                    // carries the final count.
                    Intent intent = new Intent(activity, ListActivity.class);
                    intent.putExtra("size", imageCount);
                    activity.startActivity(intent);
                    showAdmobInterstitial();

                }
            });
        }else {
            progressBar.stopAnimation();
            number_text.setText("No image found!");
            // Nothing to show, so the scan button comes back for another scan.
            scan_btn.setEnabled(true);
            scan_btn.setVisibility(View.VISIBLE);
        }


    }
}
