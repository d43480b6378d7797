// Stand-in for the maker's HTTP helper library com.gy.code (not served by any registry): the callback
// types of a file download (RequestUtils.downLoadFile).
package com.gy.code.common;

public interface Callback {

	/** A running task that can be stopped. */
	interface Cancelable {
		void cancel();
	}

	/** Passed to onCancelled when a task was stopped with cancel(). */
	class CancelledException extends RuntimeException {
		public CancelledException(String message) {
			super(message);
		}
	}

	/** Progress of a download; every method is called on the main thread. */
	interface ProgressCallback<T> {
		void onWaiting();

		void onStarted();

		void onLoading(long total, long current, boolean isDownloading);

		void onSuccess(T result);

		void onError(Throwable ex, boolean isOnCallback);

		void onCancelled(CancelledException cex);

		void onFinished();
	}
}
