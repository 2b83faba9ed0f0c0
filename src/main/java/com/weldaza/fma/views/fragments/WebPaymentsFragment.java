/*
 * Shows the gym's web payment site in a WebView for signed-in users, with back and forward buttons
 * and a progress bar. Each resume loads the payment URL built from the contact's site and location
 * ids, and each pause loads the logout URL. After every page finishes, steps queued on the main
 * handler ask the page to run window.fma.checkIfLogged(), fill in and submit the login form on
 * payment-host pages while loggedIn is false, update the navigation buttons and hide the progress
 * bar. The loggedIn flag is set only from JavaScript alerts read by the chrome client.
 */
package com.weldaza.fma.views.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import timber.log.Timber;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.core.GymSessionManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.myfirstgym.R;

import org.json.JSONObject;

public class WebPaymentsFragment extends BaseFragment {

    private TextView loggedOutText;
    private WebView webView;

    private Button backButton;
    private Button forwardButton;
    private ProgressBar progressBar;

    private GymSessionManager session;

    private Contact contact;

    /**
     * Bound to the thread that creates the fragment; its posts run WebView and view calls on that
     * thread in the order they are posted.
     */
    private Handler handler = new Handler();

    /**
     * Set only in onJsAlert; autoLogin acts only while it is false.
     */
    private boolean loggedIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = GymSessionManager.getInstance(getActivity());
        // Read once per creation; the payment URL, the logout URL and isPaymentPage all use this
        // contact.
        contact = getApp().getContact();
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webpayments, container, false);

        loggedOutText = (TextView) view.findViewById(R.id.webpayment_loggedout);
        webView = (WebView) view.findViewById(R.id.webview);

        backButton = (Button) view.findViewById(R.id.navigation_left);
        forwardButton = (Button) view.findViewById(R.id.navigation_right);
        final TextView title = (TextView) view.findViewById(R.id.title);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        // INVISIBLE hides the title but keeps its space in the layout.
        title.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.goBack();
                    }
                });
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.goForward();
                    }
                });
            }
        });

        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new PaymentChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // The bridge is registered as window.fma only on API 17 and later.
            webView.addJavascriptInterface(new FmaJsBridge(), "fma");
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // This replaces the whole user agent with the plain string "Android".
        settings.setUserAgentString("Android");
        // Together with overview mode, pages are laid out at their own width and then zoomed out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        return view;
    }

    private void loadPaymentPage() {
        if (getApp().getDataManager().isAnonymous()) {
            loggedOutText.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            loggedOutText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The payment URL format takes the site id first and then the location id.
            String url = String.format(AppSettings.webPaymentUrl, contact.getSiteid(), contact.getLocationid());
            webView.loadUrl(url);
        }
    }

    protected void updateNavigationButtons() {
        setViewVisible(backButton, webView.canGoBack());
        setViewVisible(forwardButton, webView.canGoForward());
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the bar does not shift as history
     * changes.
     */
    protected void setViewVisible(View v, boolean visible) {
        if (visible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, not just this one.
        webView.resumeTimers();

        loadPaymentPage();
    }

    @Override
    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();

        // The logout page is loaded after the WebView and its timers have been paused.
        String url = String.format(AppSettings.logoutUrl, contact.getSiteid());
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView v, String url, Bitmap bitmap) {
            // Each page start shows the bar and resets it to 0, and onProgressChanged then raises
            // it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });
        }

        @Override
        public void onPageFinished(WebView v, String url) {
            // Evaluated once here and captured by the posted runnable.
            final boolean paymentPage = isPaymentPage(url);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after every finished page, including the logout page.
                    webView.loadUrl("javascript:window.fma.checkIfLogged();");
                }
            });

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Login is tried only on pages whose host and scheme match the payment URL.
                    if (paymentPage) {
                        autoLogin();
                    }
                }
            });

            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateNavigationButtons();
                }
            });

            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }



        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            boolean result = false;

            // tel: and mailto: links go to the system through ACTION_VIEW, and returning true
            // keeps the WebView from loading them.
            if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                result = true;
            } else if (
                    url.contains("http://www.youtube.com/v/") ||
                    url.contains("http://itunes.apple.com/") ||
                    url.contains("http://phobos.apple.com/") ||
                    super.shouldOverrideUrlLoading(v, url)) {

                // These URLs, and any the base class rejects, are neither loaded nor opened
                // elsewhere; all other URLs load in place.
                result = true;
            }

            return result;
        }

        /**
         * Compares only host and scheme, ignoring case, so a page on the payment host under
         * another path still counts. A URL without a host or scheme never matches.
         */
        private boolean isPaymentPage(String url) {
            if (url == null) {
                return false;
            }
            Uri page = Uri.parse(url);
            Uri payment = Uri.parse(String.format(AppSettings.webPaymentUrl, contact.getSiteid(), contact.getLocationid()));
            return page.getHost() != null && page.getHost().equalsIgnoreCase(payment.getHost())
                    && page.getScheme() != null && page.getScheme().equalsIgnoreCase(payment.getScheme());
        }

        private void autoLogin() {
            // Fills the username with the session's location code and the password with its
            // location name, then submits. Each loadUrl runs its script in the current page.
            if (!loggedIn) {
                // Credentials are quoted as JavaScript string literals so that quotes or backslashes stay intact
                webView.loadUrl("javascript:window.fma.setUsername(" + JSONObject.quote(session.getLocationCode()) + ");");
                webView.loadUrl("javascript:window.fma.setPassword(" + JSONObject.quote(session.getLocationName()) + ");");

                webView.loadUrl("javascript:window.fma.submit();");
            }
        }
    }

    public class FmaJsBridge {
    }

    private class PaymentChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Timber.d("Message: %1$s", message);

            // Alerts are read as "key,value". Example: "loggedin,null" sets loggedIn to true,
            // "loggedin,abc" sets it to false, and any other key is ignored.
            String[] messages = message.split(",");

            if ("loggedin".equals(messages[0])) {
                loggedIn = "null".equals(messages[1]);
            }

            // Confirming and returning true means no native dialog is shown and the page script
            // carries on.
            result.confirm();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Moves the bar as the page load progresses from 0 to 100.
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            return super.onConsoleMessage(message);
        }
    }
}
