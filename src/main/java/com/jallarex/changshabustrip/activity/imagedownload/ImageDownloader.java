/*
 * Caches images in a folder on external storage, keyed by the last segment of their URL.
 * imageDownload serves a decodable cached file at once, on the calling thread. Otherwise it
 * downloads on a new thread, writes the file, then decodes it and calls back on the activity's UI
 * thread. The callback fires only on success; a failure logs and deletes the file.
 */
package com.jallarex.changshabustrip.activity.imagedownload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片缓存：先找外部存储folder目录下的同名文件，没有时在后台线程下载并保存，再在界面线程回调
 */
public class ImageDownloader {

	public void imageDownload(final String url, final ImageView imageView, String folder, final Activity activity, final OnImageDownload download) {
		// folder is appended to the storage path as plain text, so it needs its own leading slash.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
		// Example: a URL ending in /img/bus_01.png is cached as bus_01.png, so different URLs
		// ending in the same name share one file.
		final File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		if (file.exists()) {
			Bitmap bitmap = decode(file);
			// A cached file that fails to decode is not returned; a new download overwrites it.
			if (bitmap != null) {
				download.onDownloadSucc(bitmap, url, imageView);
				return;
			}
		}
		dir.mkdirs();
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int numread;
					while ((numread = is.read(buf)) > 0) {
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
					// 在界面线程解码并回调
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Bitmap bitmap = decode(file);
							if (bitmap != null) {
								download.onDownloadSucc(bitmap, url, imageView);
							}
						}
					});
				} catch (Exception e) {
					// Deleting a partial file keeps the next call from finding a truncated cache
					// entry.
					file.delete();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns null on any failure, including a missing file, and callers treat null as not cached.
	 */
	private static Bitmap decode(File file) {
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
