package net.cylalix.app.eyu.ui.netdisk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;

/**
 * A netdisk link resource, opened in place in a web view.
 */
public class ResourcesDetailPreviewFragment extends Fragment {

    private ResourcesBean resourceInfo;

    /**
     * The bean travels in the argument bundle under "resourceInfo", so it comes back when the
     * fragment is recreated. onCreate reads it under the same key.
     */
    public static ResourcesDetailPreviewFragment newInstance(ResourcesBean resourceInfo) {
        ResourcesDetailPreviewFragment fragment = new ResourcesDetailPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.netdisk_resource_detail_preview_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WebView webView = (WebView) getView().findViewById(R.id.webview);
        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        // Returning true after loading the url here keeps every followed link inside this web view
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while the page loads and hides once progress reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(resourceInfo.url);
    }
}
