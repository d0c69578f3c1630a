/* Stand-in for the DCloud uni mini-program runtime, which no registry serves. */
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    /** An IDCUniMPAppSplashView class, shown while the mini program opens. */
    public Class splashClass;
    public JSONObject extraData = new JSONObject();
}
