/* Stand-in for the DCloud uni mini-program runtime, which no registry serves. */
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    /** @param code 1 when released, another code otherwise; pArgs the run path or the reason */
    void onCallBack(int code, Object pArgs);
}
