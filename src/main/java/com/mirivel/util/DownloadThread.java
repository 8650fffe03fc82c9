/*
 * Runs on its own thread and streams the response body into a file, reporting progress through the
 * host activity's handler. It then opens the file with the package installer. Any exception along
 * the way ends in a single failure message. The host must be an ExActivity, since send casts it to
 * reach its handler.
 */
package com.mirivel.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.mirivel.activity.ExActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update at url into the app's files folder. The host activity's handler gets
 * 4662 with the percentage in arg1 while it runs, then 4673 when done or 4660 on failure. The
 * complete file goes to the system's package installer.
 */
public class DownloadThread extends Thread {

	private final String url;
	private final Activity host;

	public DownloadThread(String url, Activity host) {
		this.url = url;
		this.host = host;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int total = conn.getContentLength();
			String name = url.substring(url.lastIndexOf('/') + 1);
			if (name.length() == 0 || name.contains("?")) {
				name = "update.apk";
			}
			File dir = host.getExternalFilesDir(null) != null ? host.getExternalFilesDir(null) : host.getFilesDir();
			InputStream in = conn.getInputStream();
			File file = new File(dir, name);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// Widened to long so done * 100 cannot overflow on large files; 1,000,000 of
				// 2,000,000 bytes gives 50. With no length header, total is -1 and every report is
				// 0. A message goes out only when the whole percentage changes.
				int percent = total > 0 ? (int) (done * 100L / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					send(4662, percent);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			send(4673, 100);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			host.startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
			send(4660, 0);
		}
	}

	private void send(int what, int arg1) {
		Handler handler = ((ExActivity) host).handler;
		if (handler != null) {
			handler.obtainMessage(what, arg1, 0).sendToTarget();
		}
	}
}
