/*
 * Loads remote images into ImageViews. DisplayImage shows a cached bitmap or the placeholder.
 * Otherwise a worker thread decodes the cached file or downloads it, scales it down, stores it in
 * the shared memory cache and posts it to the main thread. The imageViews map records the latest
 * URL asked for each view, and both the worker and the main-thread callback drop their result when
 * that URL has changed.
 */
package com.privaria.cdm.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先显示默认图片，再显示下载的图片；下载过的图片保存在内存和文件缓存中
 */
public class ImageLoader {

	/**
	 * Memory cache shared by all loaders, with a limit of one eighth of the VM's maximum heap; for
	 * example, 8 MB for a 64 MB heap.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts each bitmap by its pixel bytes, so the limit above is measured in bytes
			// rather than in entries.
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * At most three downloads run at once across all loaders; further requests wait in the queue.
	 */
	private static final ExecutorService executorService = Executors
			.newFixedThreadPool(3);

	private FileCache fileCache;
	/**
	 * Weak keys let views be collected once they are unused; the map is synchronized because
	 * worker threads read it while the main thread writes it.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());
	private final int stub_id;
	/** 解码时图片宽高缩小到不小于此值 */
	private final int requiredSize;

	public ImageLoader(Context context, int stubId, int requiredSize) {
		this.stub_id = stubId;
		this.requiredSize = requiredSize;
		fileCache = FileCache.getInstance();
	}

	public void DisplayImage(String url, ImageView imageView) {
		// Recorded before the early return, so a view switched to an empty URL stops accepting an
		// earlier download.
		imageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.length() == 0) {
			imageView.setImageResource(stub_id);
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(stub_id);
			executorService.submit(new PhotosLoader(url, imageView));
		}
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		// A previously downloaded file is decoded first, so the network is used only when the file
		// is missing or cannot be decoded.
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200 yields null, which leaves the placeholder in place.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
			conn.disconnect();
			return decodeFile(f);
		} catch (Exception e) {
			// Any failure, including a connect or read timeout after 30 seconds, results in null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解码文件并按requiredSize缩小，以节省内存
	 */
	private Bitmap decodeFile(File f) {
		if (!f.exists())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		int width = o.outWidth, height = o.outHeight;
		int scale = 1;
		// Halves the size while both sides stay at least requiredSize; for example, 1000x800 with
		// requiredSize 100 halves three times to scale 8, about 125x100. If reading the bounds
		// failed, the dimensions are negative and scale stays 1.
		while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
			width /= 2;
			height /= 2;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), o2);
	}

	/**
	 * 列表中复用的ImageView已经换了地址时不再显示旧图片
	 */
	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	private class PhotosLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotosLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Skips the download if the view already asked for another URL before this task
			// started.
			if (imageViewReused(url, imageView))
				return;
			final Bitmap bmp = getBitmap(url);
			if (bmp != null)
				memoryCache.put(url, bmp);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, because the view may have been given
					// another URL during the download.
					if (imageViewReused(url, imageView))
						return;
					if (bmp != null)
						imageView.setImageBitmap(bmp);
					else
						imageView.setImageResource(stub_id);
				}
			});
		}
	}
}
