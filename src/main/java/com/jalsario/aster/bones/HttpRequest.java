/*
 * Adds two static helpers to the http-request library's client. One checks connectivity through
 * the system ConnectivityManager, and the other shows the no-network message as a short toast.
 */
package com.jalsario.aster.bones;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jalsario.aster.R;

/**
 * The http-request library's client with the app's network checks
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

	public HttpRequest(CharSequence url, String method) {
		super(url, method);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as offline, and so does a network that is still connecting.
		return info != null && info.isConnected();
	}

	public static void showNoNetError(Context context) {
		Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();
	}
}
