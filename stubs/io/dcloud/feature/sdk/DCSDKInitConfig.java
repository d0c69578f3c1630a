/* Stand-in for the DCloud uni mini-program runtime, which no registry serves. */
package io.dcloud.feature.sdk;

/** Runtime options; the stand-in has no capsule, background mode or ad id to apply them to. */
public class DCSDKInitConfig {

    public static class Builder {
        public Builder setCapsule(boolean capsule) {
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            return this;
        }

        public Builder setCustomOAID(String customOAID) {
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig();
        }
    }
}
