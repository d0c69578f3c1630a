/* Stand-in for the DCloud uni mini-program runtime, which no registry serves. */
package io.dcloud.feature.unimp;

/** The answer channel back to the mini program's JS call; the runtime hands one in with each event. */
public abstract class DCUniMPJSCallback {
    /** Answers once; the call ends. */
    public abstract void invoke(Object data);

    /** Answers and keeps the call open for more answers. */
    public abstract void invokeAndKeepAlive(Object data);
}
