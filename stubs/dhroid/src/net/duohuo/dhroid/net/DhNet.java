// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid.net;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request. It runs on a worker thread; the NetTask gets doInBackground there and then
 * doInUI on the main thread. A failed request gives a Response without JSON.
 */
public class DhNet {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "DhNet");
		t.setDaemon(true);
		return t;
	});

	private final String url;
	private final Map<String, Object> params;

	public DhNet(String url, Map<String, Object> params) {
		this.url = url;
		this.params = params;
	}

	public void doGet(NetTask task) {
		execute(false, task, null);
	}

	public void doPost(NetTask task) {
		execute(true, task, null);
	}

	public void doGetInDialog(NetTask task) {
		execute(false, task, showDialog(task, "加载中…"));
	}

	public void doPostInDialog(NetTask task) {
		execute(true, task, showDialog(task, "加载中…"));
	}

	public void doPostInDialog(String message, NetTask task) {
		execute(true, task, showDialog(task, message));
	}

	private static ProgressDialog showDialog(NetTask task, String message) {
		ProgressDialog dialog = new ProgressDialog(task.context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	private void execute(final boolean post, final NetTask task, final ProgressDialog dialog) {
		executor.execute(() -> {
			final Response response = new Response(request(post));
			task.doInBackground(response);
			new Handler(Looper.getMainLooper()).post(() -> {
				if (dialog != null)
					dialog.dismiss();
				task.doInUI(response, null);
			});
		});
	}

	/** The body as UTF-8, or null when the request failed. */
	private String request(boolean post) {
		String query = encodeParams();
		HttpURLConnection conn = null;
		try {
			String target = url;
			if (!post && query.length() > 0)
				target += (url.indexOf('?') >= 0 ? "&" : "?") + query;
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (post) {
				byte[] body = query.getBytes(StandardCharsets.UTF_8);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** name=value&... URL-encoded as UTF-8; null values are left out. */
	private String encodeParams() {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (e.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}
}
