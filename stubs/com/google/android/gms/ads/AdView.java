// Plain stand-in for the ad SDK, which is not rebuilt here.
package com.google.android.gms.ads;

public class AdView {
}
