// Stand-in for the Google Mobile Ads SDK (not served here; ads are not rebuilt): every load answers no fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
