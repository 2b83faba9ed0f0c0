package com.weldaza.fma.views.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import logging.core.Logger;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.interfaces.ActionBarHost;
import com.weldaza.myfirstgym.R;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

public class BrowserFragment extends BaseFragment {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Overlay that covers the page while it loads; shown in onPageStarted and hidden in
     * onPageFinished.
     */
    private View modalView;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment; the WebViewClient posts its view changes through it.
     */
    protected Handler handler = new Handler();

    public static BaseFragment newInstance(String url) {
        BaseFragment fragment = new BrowserFragment();

        Bundle bundle = new Bundle();
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + url;
        }
        // The same key is read by loadUrl and by the share button.
        bundle.putString("BrowserActivity.EXTRA_URL", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        modalView = view.findViewById(R.id.modal);

        // The frost colour is passed through ColorUtils.withAlpha with 0.80f before it becomes the
        // overlay background.
        int colorPrimary = ContextCompat.getColor(getContext(), R.color.menuBackgroundFrost);
        colorPrimary = ColorUtils.withAlpha(colorPrimary, 0.80f);
        modalView.setBackgroundColor(colorPrimary);

        // These are the arguments set by newInstance; when they are null, loadUrl loads nothing.
        Bundle args = getArguments();

        // Setup webview
        webView.setWebViewClient(createWebViewClient());
        // Both clients are installed before loadUrl runs, so the first page's start, progress and
        // finish callbacks already reach the overlay and the progress bar.
        webView.setWebChromeClient(createChromeClient());
        // Lets the WebView take part in nested scrolling with a scrolling parent layout.
        ViewCompat.setNestedScrollingEnabled(webView, true);

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);
        // Together with overview mode below, wide pages first appear zoomed out to fit the screen
        // width.
        settings.setUseWideViewPort(true);
        // The SetJavaScriptEnabled lint warning for this line is suppressed on the method.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);

        // Receives the arguments bundle, even though loadUrl names its parameter
        // savedInstanceState.
        loadUrl(args);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();
        // pauseTimers and resumeTimers act on every WebView in the process, not only this one, so
        // every pause must be matched by a resume.
        webView.resumeTimers();

        final Bundle args = getArguments();
        // Replace title and add a share button
        ActionBarHost host = (ActionBarHost)getActivity();
        // A layout resource is passed here, and the custom view it produces is read back on the
        // next line to find the share button.
        host.setActionBarTitleResId(R.layout.schedule_detail_custom_navigation);
        View customView = host.getActionBarCustomView();
        IconTextView shareButton = (IconTextView) customView.findViewById(R.id.schedule_share);
        // IconTextView draws a "{key}" token as the Font Awesome glyph.
        shareButton.setText( "{" + FontAwesomeIcons.fa_external_link.key() + "}");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the arguments captured when onResume ran, so the button always shares the
                // URL first given to the fragment, not the page currently shown.
                if (args != null && args.containsKey("BrowserActivity.EXTRA_URL")) {
                    String url = args.getString("BrowserActivity.EXTRA_URL");
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    // The intent is started only if some installed app can handle it; this avoids
                    // ActivityNotFoundException.
                    if (!getActivity().getPackageManager().queryIntentActivities(viewIntent, 0).isEmpty()) {
                        getActivity().startActivity(viewIntent);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
        ((ActionBarHost)getActivity()).setActionBarCustomView(null);
    }

    @Override
    public void onDestroy() {
        // Destroyed before super.onDestroy; the WebView must not be used after this point.
        webView.destroy();
        super.onDestroy();
    }

    protected void loadUrl(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("BrowserActivity.EXTRA_URL")) {
            String url = savedInstanceState.getString("BrowserActivity.EXTRA_URL");
            // The URL is logged through the positional %1$s format argument.
            Logger.info("Loading URL: %1$s", url);
            webView.loadUrl(url);
        }
    }

    /**
     * Returns to the previous screen: inside MainNavigationActivity it pops the back stack, and in
     * any other activity it finishes that activity.
     */
    protected void closeBrowser() {
        if (getActivity() instanceof MainNavigationActivity) {
            ((MainNavigationActivity)getActivity()).popBackStackAndRefresh();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Returns null until onCreateView has run.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Subclasses can override this and createChromeClient to supply their own clients;
     * onCreateView installs whatever they return.
     */
    protected WebViewClient createWebViewClient() {
        return new BrowserWebViewClient();
    }

    protected WebChromeClient createChromeClient() {
        return new ProgressChromeClient();
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // WebView reports progress from 0 to 100.
            progressBar.setProgress(progress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    protected class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resets the bar to 0 for each new page, including links followed through
            // shouldOverrideUrlLoading.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    modalView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });

        }

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url){
            // Every link is loaded inside this same WebView, and returning true stops the system
            // from handing the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            handler.post(new Runnable() {@Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                modalView.setVisibility(View.GONE);
            }
            });
        }
    }


}
