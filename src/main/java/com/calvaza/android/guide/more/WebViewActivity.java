/*
 * Loads one HTML page from the app's assets into a WebView in the settings-style layout. When the
 * page finishes loading, its title becomes the header title.
 */
package com.calvaza.android.guide.more;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.u33.R;

/**
 * Shows a page bundled in the assets, assets/web/<pg_name>.html ("about_us", "help",
 * "account_readme"), with the page's own title in the header.
 */
public class WebViewActivity extends AppCompatActivityBaseNoCity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.settings_layout, R.id.settings_root_container,
                R.id.footerContainer, true);

        // This needs the settings container that initContentView has just set up, so the order of
        // these calls matters.
        getLayoutInflater().inflate(R.layout.web_view_screen,
                (ViewGroup) findViewById(R.id.settings_fragment_container));

        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // This runs after each page load, so a link followed inside the page also changes
                // the header.
                getHeader().setTitle(view.getTitle());
            }
        });
        // Without a pg_name extra, the concatenation asks for "null.html".
        webView.loadUrl("file:///android_asset/web/" + getIntent().getStringExtra("pg_name") + ".html");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        processContentView(false, true);
    }
}
