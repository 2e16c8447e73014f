// Plain stand-in for the ad SDK, which is not rebuilt here.
package com.facebook.ads;

public interface Ad {
}
