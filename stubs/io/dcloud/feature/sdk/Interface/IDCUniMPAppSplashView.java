/* Stand-in for the DCloud uni mini-program runtime, which no registry serves. */
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String appId, String extra1, String extra2);

    /** @param splashContainer the container the splash view was added to */
    void onCloseSplash(ViewGroup splashContainer);
}
