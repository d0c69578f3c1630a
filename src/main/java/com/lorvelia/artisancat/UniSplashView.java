/*
 * Supplies the splash screen that start sets as configuration.splashClass. getSplashView builds a
 * FrameLayout with the launcher_car background and keeps it in a field, so that onCloseSplash can
 * remove that same view from the container the SDK passes back.
 */
package com.lorvelia.artisancat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

/**
 * UniApp 启动页视图类
 * 
 * 实现 IDCUniMPAppSplashView 接口，用于自定义 UniApp 启动页
 * 提供简单的启动页显示和关闭功能
 */
public class UniSplashView implements IDCUniMPAppSplashView {

    /** 启动页视图容器 */
    FrameLayout splashView;

    @Override
    public View getSplashView(Context context, String appId, String extra1, String extra2) {
        // 创建启动页容器
        splashView = new FrameLayout(context);
        // 设置背景图片
        splashView.setBackgroundResource(R.drawable.launcher_car);
        return splashView;
    }

    @Override
    public void onCloseSplash(ViewGroup splashView) {
        // 从父容器中移除启动页视图
        if (splashView != null) {
            // The parameter shadows the field, so this.splashView names the view created by the
            // latest getSplashView call.
            splashView.removeView(this.splashView);
        }
    }
}
