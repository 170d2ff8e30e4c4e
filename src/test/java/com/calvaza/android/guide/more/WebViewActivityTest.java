package com.calvaza.android.guide.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.calvaza.android.u33.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bundled pages: about us, help and the account readme. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void loadsTheNamedBundledPage() throws Exception {
		for (String page : new String[]{"about_us", "help", "account_readme"}) {
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("pg_name", page)).setup().get();
			String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
			assertEquals("file:///android_asset/web/" + page + ".html", url);
			// The recorded URL alone does not prove the page exists, so the asset path after the
			// prefix, such as web/help.html, is opened; a missing file throws and fails the test.
			web.getAssets().open(url.substring("file:///android_asset/".length())).close();
		}
	}
}
