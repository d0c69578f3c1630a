/*
 * Launch screen that branches on saved consent: with consent it opens the mini program through
 * UniAppIndex, otherwise it shows the consent dialog.
 */
package com.lorvelia.artisancat;

import android.os.Bundle;

/**
 * 启动页：未同意隐私政策时弹出协议弹窗，否则直接打开匠猫小程序
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppCat.isAgree()) {
            UniAppIndex.goUniApp(this);
        } else {
            new TPrivacyPolicyDialog().showDialog(this);
        }
    }
}
