/*
 * Bare web page screen: onCreate titles the screen with the "title" extra and fills it with a new
 * WebView that loads the "url" extra.
 */
package com.chat.base.act;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/** In-app web page: loads the "url" extra under the "title" extra. */
public class WKWebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        // The WebView keeps its default settings, since nothing here changes them.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
