/*
 * Shows the URL given through the "url" extra in a WebView with JavaScript enabled, keeping link
 * navigation inside that view. Titles reported by the page are debounced by 500 ms through handler
 * and runnable before being written to the toolbar, whose home arrow finishes the activity.
 */
package com.lorvelia.artisancat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

/**
 * Web 页面 Activity
 * 
 * 简单的 WebView 容器，用于显示网页内容
 * 支持标题显示和基本的返回导航功能
 */
public class WebActivity extends BaseActivity {

    /** WebView */
    private WebView webView;

    /** Toolbar */
    private Toolbar toolbar;

    /** 网页标题 */
    private String webTitle;

    /**
     * 启动 WebActivity
     * @param context 上下文
     * @param url 网页地址
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // The key must match the getStringExtra call in onCreate.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /** 网页地址 */
    private String url;

    /** 延迟处理器 */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.webview_activity);

        url = getIntent().getStringExtra("url");

        // 初始化 WebView
        webView = findViewById(R.id.id_web_view);
        // 启用 JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        // 页面跳转时在当前的 WebView 中处理
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // 监听标题变化
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Stored in a field so that the delayed runnable reads the newest title rather
                // than the one captured at posting time.
                webTitle = title;
                handlerTitle();
            }
        });

        // 加载网页地址到 WebView 中
        webView.loadUrl(url);

        // 设置 Toolbar
        setToolbar();
    }

    /**
     * 初始化状态栏
     */
    private void init() {
        StatusBarUtil.setWhite(this);
    }

    /**
     * 设置 Toolbar
     */
    private void setToolbar() {
        // 获取布局中的 Toolbar
        toolbar = findViewById(R.id.id_toolbar);
        // 将 Toolbar 设置为 ActionBar
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // 显示返回按钮
            if (getSupportActionBar() != null) {
                // 设置显示默认的返回图标
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // 设置返回图标是否可用
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
    }

    /**
     * 延迟处理标题更新
     */
    private void handlerTitle() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(runnable);
        // Removing before reposting debounces the updates. For example, titles arriving at 0, 200
        // and 400 ms produce one toolbar update at 900 ms showing the third title.
        handler.postDelayed(runnable, 500);
    }

    /**
     * 标题更新任务
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (toolbar != null) {
                // toolbar stays null if the layout has no id_toolbar, in which case title updates
                // are skipped.
                toolbar.setTitle(webTitle);
            }
        }
    };

    // ==================== Activity 事件处理 ====================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // After finishing, control still falls through to super, whose result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
