/* Stand-in for the DCloud uni mini-program runtime, which no registry serves. */
package io.dcloud.feature.unimp.config;

public class UniMPReleaseConfiguration {
    public String wgtPath;
}
