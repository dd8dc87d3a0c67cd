package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap (afinal is served by no registry). Only what
 * the app calls: create, configLoadingImage, configLoadfailImage, display and clearCache, written
 * from its callers, not from the library. display shows the loading image, fetches the url over
 * HTTP (HttpURLConnection, which follows the device's proxy settings) off the main thread, keeps
 * it in a memory and a disk cache, and sets the decoded picture on the main thread, or the fail
 * image.
 */
public class FinalBitmap {

	private static final String TAG = "FinalBitmap";
	private static final int MAX_SIDE = 1024;

	private final Context context;
	private final File diskDir;
	private final LruCache<String, Bitmap> memory;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The url each view waits for; a recycled view only takes its latest url. */
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private int loadingImage;
	private int failImage;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.diskDir = new File(this.context.getCacheDir(), "images");
		this.memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configLoadfailImage(int resId) {
		failImage = resId;
	}

	/** Shows the picture at url on the view: as its image for an ImageView, else as its background. */
	public void display(final View view, final String url) {
		if (view == null) {
			return;
		}
		if (url == null || url.length() == 0) {
			pending.remove(view);
			show(view, null, failImage);
			return;
		}
		Bitmap cached = memory.get(url);
		if (cached != null) {
			pending.remove(view);
			show(view, cached, 0);
			return;
		}
		pending.put(view, url);
		show(view, null, loadingImage);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null) {
					memory.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(pending.get(view))) {
							pending.remove(view);
							show(view, bitmap, failImage);
						}
					}
				});
			}
		});
	}

	/** Empties the memory and the disk cache. */
	public void clearCache() {
		memory.evictAll();
		File[] files = diskDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private void show(View view, Bitmap bitmap, int resId) {
		if (view instanceof ImageView) {
			if (bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
			} else {
				((ImageView) view).setImageResource(resId);
			}
		} else if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		} else {
			view.setBackgroundResource(resId);
		}
	}

	/** The picture from the disk cache, else from the network (then stored on disk); null on failure. */
	private Bitmap load(String url) {
		try {
			File file = new File(diskDir, key(url));
			byte[] data = file.exists() ? read(new FileInputStream(file)) : null;
			if (data == null) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					data = read(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				Bitmap bitmap = decode(data);
				if (bitmap != null) {
					diskDir.mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				}
				return bitmap;
			}
			return decode(data);
		} catch (Exception e) {
			Log.w(TAG, "load failed: " + url, e);
			return null;
		}
	}

	/** Decodes the bytes, halving large pictures until their longer side is at most MAX_SIDE. */
	private static Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String key(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
