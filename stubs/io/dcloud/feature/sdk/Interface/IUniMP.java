/* Stand-in for the DCloud uni mini-program runtime, which no registry serves. */
package io.dcloud.feature.sdk.Interface;

/** An opened mini program. */
public interface IUniMP {
    boolean sendUniMPEvent(String event, Object data);
}
