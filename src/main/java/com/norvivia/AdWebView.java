/*
 * A WebView for banner ads that stays hidden until a page finishes loading, then shows itself and
 * calls the optional listener. A finger press runs the ad's click action and sends the click log,
 * and every touch event is consumed. The ad is held weakly and can be replaced with setAdRef.
 */
package com.norvivia;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * 显示网页广告的Webview容器，负责banner广告的网页显示
 */
class AdWebView extends WebView {

    private WeakReference<AdResponse> adRef;

    public AdWebView(Context context, AdResponse adResponse) {
        super(context);

        // 用弱引用持有广告响应
        adRef = new WeakReference<AdResponse>(adResponse);

        this.setHorizontalScrollBarEnabled(false);// 控制横向滚动条显示与隐藏
        this.setVerticalScrollBarEnabled(false);// 控制纵向滚动条显示与隐藏

        this.setVisibility(View.GONE);// 在页面加载完成前隐藏，加载完成后再显示
        this.setBackgroundColor(Color.TRANSPARENT);// 加载未完成前设置webView背景颜色为透明
        this.setWebViewClient(new PageClient());
        WebView.enablePlatformNotifications();

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setHorizontalScrollbarOverlay(false);

        // 启用JavaScript
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);

        // 支持放大缩小页面
        settings.setSupportZoom(true);
    }

    final void setAdRef(AdResponse adResponse) {
        this.adRef = new WeakReference<AdResponse>(adResponse);
    }
    
    interface PageListener {
        void onPageReady();
    }
    
    /**
     * 网页加载完成后设为显示，即visibility为VISIBLE，并通知监听器
     */
    private final class PageClient extends WebViewClient {

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the first finished load changes visibility; later loads just notify the
            // listener again.
            if (view.getVisibility() != View.VISIBLE) {

                view.setVisibility(View.VISIBLE);
            }
            
            if (AdWebView.this.listener!= null){
                AdWebView.this.listener.onPageReady();
            }
        }
    }

    /**
     * Optional; it is called after every finished page load.
     */
    PageListener listener;
    
    /**
     * Returns true for every event, so the page never scrolls or follows links by touch. Only the
     * press fires a click, and nothing happens once the ad has been collected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AdResponse adResponse = this.adRef.get();
            if (adResponse != null) {
                adResponse.click.perform(getContext(), adResponse);
                // 发送广告点击日志
                NorviViaAdView.sendClickAdLog(adResponse);
            }
        }

        return true;
    }
}
