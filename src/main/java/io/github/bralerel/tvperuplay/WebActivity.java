/*
 * Opens a channel's url in a WebView titled with the channel name, adding any request headers
 * passed as JSON in the intent's headers extra.
 */
package io.github.bralerel.tvperuplay;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A channel that is a web page, loaded with the stream's request headers.
 */
public class WebActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setupActionBar();
		setTitle(getIntent().getStringExtra("getNameCanal"));

		// headers is JSON such as {"headers":[{"name":"X","value":"Y"}]}, as PlayerActivity reads it.
		Map<String, String> requestHeaders = new HashMap<>();
		String headers = getIntent().getStringExtra("headers");
		// Null, empty and the literal text "null" all mean no headers, so the page loads with an
		// empty map.
		if (headers != null && !headers.equals("") && !headers.equals("null")) {
			try {
				JSONArray array = new JSONObject(headers).getJSONArray("headers");
				for (int i = 0; i < array.length(); i++) {
					requestHeaders.put(array.getJSONObject(i).getString("name"), array.getJSONObject(i).getString("value"));
				}
			} catch (Exception e) {
				// A malformed JSON object or entry stops the loop but keeps the pairs already put,
				// and the page still loads with them.
				e.printStackTrace();
			}
		}

		WebView webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without its own WebViewClient, a WebView hands link navigation to another app, so this
		// keeps followed pages inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"), requestHeaders);
	}

	private void setupActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
