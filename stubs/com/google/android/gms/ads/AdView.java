// Stand-in for the ad service's banner view (not served here): a plain View that layouts can hold. It serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Needs no ad size or unit id; the library's loadAd throws when either is unset.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is served, so the banner keeps the plain background its layout gives it. */
    public void loadAd(AdRequest request) {
    }
}
