// Stand-in for the maker's HTTP helper library com.gy.code (not served by any registry): the answer
// callback of RequestUtils.post, called on the main thread.
package com.gy.code.http;

import com.gy.code.common.Callback;

public abstract class HttpCodeCallBack<T> {

	/** The answer's body (HTTP 200). */
	public abstract void onSuccess(T result);

	/** The request failed (no connection, or an answer other than HTTP 200). */
	public void onError(Throwable ex, boolean isOnCallback) {
	}

	public void onCancelled(Callback.CancelledException cex) {
	}

	/** Called last, after onSuccess or onError. */
	public void onFinished() {
	}
}
