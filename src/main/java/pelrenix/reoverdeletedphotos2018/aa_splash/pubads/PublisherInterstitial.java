package pelrenix.reoverdeletedphotos2018.aa_splash.pubads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import pelrenix.reoverdeletedphotos2018.R;

/**
 * Wraps an AdMob interstitial for the ad unit R.string.admob_inter and passes its load, failure
 * and close events on to an OnPubAdListener.
 */
public class PublisherInterstitial {

    private final InterstitialAd interstitialAd;

    private OnPubAdListener pubAdListener;

    public PublisherInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (pubAdListener != null) {
                    pubAdListener.onPubAdLoad();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (pubAdListener != null) {
                    pubAdListener.onPubAdFailedToLoad("error code " + errorCode);
                }
            }

            @Override
            public void onAdClosed() {
                if (pubAdListener != null) {
                    pubAdListener.onPubAdClosed();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops the events being passed on.
     */
    public void setPubAdListener(OnPubAdListener listener) {
        pubAdListener = listener;
    }

    public boolean isAdLoaded() {
        return interstitialAd.isLoaded();
    }

    /**
     * Requests a new ad. The result arrives through the listener.
     */
    public void loadPubAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad if one has finished loading; otherwise does nothing.
     */
    public void showPubAds() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Receives the ad events. Every method is empty, so callers override only the ones they need.
     */
    public static class OnPubAdListener {

        public void onPubAdLoad() {
        }

        public void onPubAdFailedToLoad(String error) {
        }

        public void onPubAdClosed() {
        }
    }
}
