/*
 * Shows the given page inside an AlertDialog, in a WebView with JavaScript on and a desktop
 * User-Agent. getStream returns nothing, and no callback carries a stream out. The WebViewClient
 * prints the address of each finished page.
 */
package io.github.bralerel.tvperuplay.scraping;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StreamEmbed {

    Activity activity;
    String url;

    public StreamEmbed(Activity _activity, String _url) {
        activity = _activity;
        url = _url;
    }

    public void getStream() {

        // A WebView has to be created on the UI thread, so getStream must be called there.
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 Safari/537.36");
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if(url.contains("pxstream")) {

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("onPageFinished : "+ url);
            }
        });

        // The dialog is the only output, and the user sees the loaded page in it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(webView);
        builder.show();

    }

}
