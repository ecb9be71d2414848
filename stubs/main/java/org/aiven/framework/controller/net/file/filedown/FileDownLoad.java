package org.aiven.framework.controller.net.file.filedown;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stands in for the aiven framework's file download. */
public class FileDownLoad {

	/**
	 * Downloads url into path on a new thread; overwrite false appends to what path holds. The
	 * listener is called on that thread: the percent each time it grows, then the outcome.
	 */
	public void download(final String url, final String path, final boolean overwrite, final DownloadListener listener) {
		new Thread(() -> listener.onFinish(fetch(url, path, overwrite, listener))).start();
	}

	private static boolean fetch(String url, String path, boolean overwrite, DownloadListener listener) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = connection.getContentLength();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path, !overwrite)) {
				byte[] buffer = new byte[8192];
				long done = 0;
				int percent = 0;
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0 && (int) (done * 100 / total) > percent) {
						percent = (int) (done * 100 / total);
						listener.onProgress(percent);
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Progress and outcome of a download. */
	public interface DownloadListener {
		void onProgress(int percent);

		void onFinish(boolean success);
	}
}
