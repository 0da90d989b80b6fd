/*
 * Stand-in for the X5 (TBS) WebSettings (com.tencent.smtt.sdk): the settings of a
 * com.tencent.smtt.sdk.WebView, handed on to the system WebView's android.webkit.WebSettings.
 */
package com.tencent.smtt.sdk;

public class WebSettings {

    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    /**
     * Only two constants here; X5 also has NORMAL.
     */
    public enum LayoutAlgorithm {
        SINGLE_COLUMN, NARROW_COLUMNS
    }

    /**
     * Only ON_DEMAND here; X5 also has ON and OFF.
     */
    public enum PluginState {
        ON_DEMAND
    }

    /**
     * Only HIGH here; X5 also has NORMAL and LOW.
     */
    public enum RenderPriority {
        HIGH
    }

    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        settings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    public void setSupportMultipleWindows(boolean support) {
        settings.setSupportMultipleWindows(support);
    }

    public void setAppCacheEnabled(boolean flag) {
        settings.setAppCacheEnabled(flag);
    }

    public void setAppCacheMaxSize(long appCacheMaxSize) {
        settings.setAppCacheMaxSize(appCacheMaxSize);
    }

    public void setAppCachePath(String appCachePath) {
        settings.setAppCachePath(appCachePath);
    }

    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    public void setDatabasePath(String databasePath) {
        settings.setDatabasePath(databasePath);
    }

    public void setGeolocationEnabled(boolean flag) {
        settings.setGeolocationEnabled(flag);
    }

    public void setGeolocationDatabasePath(String databasePath) {
        settings.setGeolocationDatabasePath(databasePath);
    }

    public void setPluginState(PluginState state) {
        settings.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
    }

    public void setRenderPriority(RenderPriority priority) {
        settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
    }

    public void setBlockNetworkImage(boolean flag) {
        settings.setBlockNetworkImage(flag);
    }

    public void setCacheMode(int mode) {
        settings.setCacheMode(mode);
    }

    public void setDefaultTextEncodingName(String encoding) {
        settings.setDefaultTextEncodingName(encoding);
    }
}
