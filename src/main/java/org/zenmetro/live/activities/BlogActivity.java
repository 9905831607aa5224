package org.zenmetro.live.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.zenmetro.live.R;
import org.zenmetro.live.networking.APINetworking;

@SuppressLint("SetJavaScriptEnabled")
public class BlogActivity extends BaseAccountActivity {
	// Class variables
	private WebView mWebView;
	
	/**
	 * @see org.zenmetro.live.activities.BaseAccountActivity#onCreate(android.os.Bundle)
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before the menu is applied so the tab listeners can tell this is the blog screen.
		mActivity = this;
		
		// Window features must be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.blog_screen);
		setNavTitle("Training Blog");
		// Called here once content is set; the holder id does not exist earlier.
		applyMainMenuToView();
		
		mWebView = (WebView)findViewById(R.id.blogWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		
		// Make the WebView zoomable
		mWebView.setInitialScale(1);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		
		// Set it up so we can receive chrome client events from the WebView
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				mActivity.setTitle("Loading...");
				// Progress arrives as 0 to 100 while the window progress bar expects 0 to 10000,
				// so 50 becomes 5000.
				mActivity.setProgress(progress * 100);
				if (progress == 100) {
					mActivity.setTitle(R.string.app_name);
				}
			}
		});

		// Load the blog URL in our WebView now
		String url = APINetworking.getURLForBlog();
		mWebView.loadUrl(url);
		
		// Force the transparency of the WebView if we can
		mWebView.setBackgroundColor(0x00000000);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Software layering is only available from Honeycomb, hence the version check and the
			// API target above.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		getMainMenuSlider().selectMenuButton(R.id.btnMainMenuBlog);
	}
	
	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when there is none does it fall to the base
		// handling, which may ask to log out.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				}
			}
		}
		
		// Return super's behavior if we did not handle the event
		return super.onKeyDown(keyCode, event);
	}
}
