package org.zenmetro.live.networking.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread and keeps them in a memory cache shared by every loader. A view
 * gets only the image of the URL it was last bound to, since carousel cells are reused.
 */
public class ImageLoader {

	/**
	 * Shared by every loader, so an image fetched for one screen is a hit on the next. Entries are
	 * only ever added, keyed by URL. A failed fetch stores nothing, so the next bind tries that
	 * URL again.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * All loaders share these three threads; requests beyond three wait in the executor's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	
	/**
	 * Maps each view to the URL it was last bound to, checked when a fetch lands. Weak keys let an
	 * entry go with its view.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (url == null)
			return;
		// Recorded before the cache lookup, so a cache hit also outbids a fetch still pending for
		// the view's previous URL.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap fetched = fetchBitmap(url);
				if (fetched == null)
					return;
				cache.put(url, fetched);
				// The bitmap is set on the main thread, where view changes must happen.
				handler.post(new Runnable() {
					public void run() {
						// The view may have been bound to another URL while this one loaded.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(fetched);
					}
				});
			}
		});
	}

	/**
	 * Returns null on any failure, including a body that does not decode, and the caller drops a
	 * null. Connect and read each time out after 20000 ms.
	 */
	private Bitmap fetchBitmap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.i("ImageLoader", "Could not load " + url + ": " + e);
			return null;
		}
	}
}
