// Stand-in for Google's mobile ads SDK (not served by any registry; an ad service is not rebuilt here):
// an ad view that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
