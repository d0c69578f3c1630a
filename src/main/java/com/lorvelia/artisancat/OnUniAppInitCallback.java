/*
 * A single no-argument notification; implementers get the signal but no data.
 */
package com.lorvelia.artisancat;

/**
 * UniApp 延迟启动到点回调
 */
public interface OnUniAppInitCallback {
    void onUniAppInit();
}
