// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads
// and no listener is ever called.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
