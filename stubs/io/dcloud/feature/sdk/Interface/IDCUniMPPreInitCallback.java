/* Stand-in for the DCloud uni mini-program runtime, which no registry serves. */
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean success);
}
