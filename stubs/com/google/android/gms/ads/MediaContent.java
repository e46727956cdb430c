// Stand-in for the Google Mobile Ads SDK (not served here; ads are not rebuilt): every load answers no fill.
package com.google.android.gms.ads;

public interface MediaContent {
}
