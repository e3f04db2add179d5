/*
 * Builds a screen that shows one fixed page in an embedded WebView, loading
 * Config.CNKQB_UPDATE_ROOT once at creation, with a back view that closes the screen.
 */
package com.lorvenor.wisensor.cloud.main.config.service;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvenor.wisensor.cloud.Config;
import com.lorvenor.wisensor.cloud.R;

/**
 * The company website, opened from the service screen.
 */
public class WebsiteActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        ((TextView) findViewById(R.id.titleView)).setText("官方网站");
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The WebView comes from the layout, so it is built and destroyed along with this
        // activity.
        WebView webView = findViewById(R.id.webView);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The address is read from Config when the screen is created, so changing that constant
        // changes the page this screen shows.
        webView.loadUrl(Config.CNKQB_UPDATE_ROOT);
    }
}
