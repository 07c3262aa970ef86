/*
 * Shows images in ImageViews by URL, loading them off the main thread. Decoded bitmaps are kept in
 * a memory map and raw downloads in the app's cache directory. DisplayImage shows a cached bitmap
 * at once, or else a placeholder, then queues the request and starts the single loader thread on
 * first use. That thread takes requests one at a time, fetches each through getBitmap and posts
 * the result to the UI thread. The map and the queue are each guarded by synchronizing on
 * themselves, because both threads use them.
 */
package apps.free.book.en.thriller.lazythumbnails;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import apps.free.book.en.thriller.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

public class ImageLoader {

	// Bitmaps already loaded, by url
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private File cacheDir;
	private final int stub_id = R.drawable.no_image;

	private LinkedList<PhotoToLoad> photosQueue = new LinkedList<PhotoToLoad>();
	private PhotosLoader photoLoaderThread = new PhotosLoader();

	public ImageLoader(Context context) {
		// Running at lower priority lets the loader yield to the UI, and as a daemon it does not
		// keep the process alive.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		photoLoaderThread.setDaemon(true);
		cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		// The tag holds the latest URL this view wants, so the loader can skip a view that has
		// since been reused for another image.
		imageView.setTag(url);
		Bitmap bitmap;
		synchronized (cache) {
			bitmap = cache.get(url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(stub_id);
			synchronized (photosQueue) {
				photosQueue.add(new PhotoToLoad(url, activity, imageView));
				photosQueue.notifyAll();
			}
			// The thread is started only while it is still NEW, because a Thread cannot be started
			// twice.
			if (photoLoaderThread.getState() == Thread.State.NEW)
				photoLoaderThread.start();
		}
	}

	public Bitmap getBitmapFromUrl(String url) {
		return getBitmap(url);
	}

	// From the memory cache, then the file cache, else downloaded; null when it can't be had
	public Bitmap getBitmap(String url) {
		Bitmap bitmap;
		synchronized (cache) {
			bitmap = cache.get(url);
		}
		if (bitmap != null)
			return bitmap;

		// The cache file is named by the URL's hashCode. For example, a URL hashing to 42 is
		// stored as a file named 42.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		// A file that exists but does not decode is treated as missing, and the download writes
		// over it.
		bitmap = f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
		if (bitmap == null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[1024];
				int count;
				try {
					while ((count = is.read(buffer)) != -1)
						os.write(buffer, 0, count);
				} finally {
					os.close();
					is.close();
				}
				bitmap = BitmapFactory.decodeFile(f.getPath());
			} catch (Exception e) {
				Log.e("ImageLoader", "Cannot load " + url + ": " + e);
				return null;
			}
		}
		// Only bitmaps that decoded are kept in memory, so a failed URL is tried again on the next
		// call.
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public void stopThread() {
		photoLoaderThread.interrupt();
	}

	private class PhotoToLoad {
		public String url;
		public Activity activity;
		public ImageView imageView;

		public PhotoToLoad(String u, Activity a, ImageView i) {
			url = u;
			activity = a;
			imageView = i;
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					final PhotoToLoad photoToLoad;
					synchronized (photosQueue) {
						while (photosQueue.isEmpty())
							photosQueue.wait();
						photoToLoad = photosQueue.removeFirst();
					}
					final Bitmap bmp = getBitmap(photoToLoad.url);
					if (bmp != null && photoToLoad.url.equals(photoToLoad.imageView.getTag())) {
						photoToLoad.activity.runOnUiThread(new Runnable() {
							public void run() {
								// The tag is checked again on the UI thread, since the view may be
								// rebound between posting and running.
								if (photoToLoad.url.equals(photoToLoad.imageView.getTag()))
									photoToLoad.imageView.setImageBitmap(bmp);
							}
						});
					}
					// An interrupt that arrives during a download is seen here, once that item is
					// finished. An interrupt while waiting ends the loop through
					// InterruptedException instead.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				// allow thread to exit
			}
		}
	}
}
