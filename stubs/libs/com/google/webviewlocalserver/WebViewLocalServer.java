// Stand-in for Google's webview-local-server library (com.google.webviewlocalserver): a small working
// replacement that answers http(s)://androidplatform.net/assets/<file> from the app's assets under <path>/.
package com.google.webviewlocalserver;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;

public class WebViewLocalServer {

	private static final String HOST = "androidplatform.net";
	private static final String PREFIX = "/assets/";

	private final Context context;
	private AssetHostingDetails hosted;

	public WebViewLocalServer(Context context) {
		this.context = context;
	}

	/** The assets folder served under http(s)://androidplatform.net/assets/. */
	public static class AssetHostingDetails {
		private final String assetPath;

		AssetHostingDetails(String assetPath) {
			this.assetPath = assetPath;
		}
	}

	/** Serves the app's assets under path/ from then on. */
	public AssetHostingDetails hostAssets(String path) {
		hosted = new AssetHostingDetails(path);
		return hosted;
	}

	/** The asset for a hosted URL, or null (another URL, nothing hosted, or no such asset). */
	public WebResourceResponse shouldInterceptRequest(String url) {
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (hosted == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
				|| !HOST.equals(uri.getHost()) || path == null || !path.startsWith(PREFIX)) {
			return null;
		}
		String file = path.substring(PREFIX.length());
		try {
			InputStream in = context.getAssets().open(hosted.assetPath + "/" + file);
			return new WebResourceResponse(mimeType(file), "UTF-8", in);
		} catch (IOException e) {
			return null;
		}
	}

	private static String mimeType(String file) {
		String name = file.toLowerCase();
		if (name.endsWith(".css")) {
			return "text/css";
		} else if (name.endsWith(".js")) {
			return "application/javascript";
		} else if (name.endsWith(".png")) {
			return "image/png";
		}
		return "application/octet-stream";
	}
}
