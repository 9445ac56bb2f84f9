// Replacement of an outside library (com.alex.http): runs requests on worker threads, calls back on the main thread.
package com.alex.http;

import android.os.Handler;
import android.os.Looper;

import com.alex.log.ALog;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class AHttpEngine {

	private static AHttpEngine instance;

	private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AHttpEngine");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Requests started and neither finished nor removed; only these get callbacks. */
	private final Set<AHttpRequest> active = Collections.newSetFromMap(new ConcurrentHashMap<AHttpRequest, Boolean>());

	public static synchronized AHttpEngine getInstance() {
		if (instance == null) {
			instance = new AHttpEngine();
		}
		return instance;
	}

	public void request(final AHttpRequest request) {
		request.cancelled = false;
		active.add(request);
		workers.execute(new Runnable() {
			@Override
			public void run() {
				AHandledResult result = null;
				boolean ok;
				try {
					result = request.perform(AHttpEngine.this);
					ok = true;
				} catch (Exception e) {
					ALog.w("request " + request.id + " failed: " + e);
					ok = false;
				}
				final AHandledResult done = result;
				final boolean success = ok;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!active.remove(request) || request.listener == null) {
							return;
						}
						if (success) {
							request.listener.onResult(request.id, request.extra, done);
						} else {
							request.listener.onError(request.id, null);
						}
					}
				});
			}
		});
	}

	public void removeRequest(AHttpRequest request) {
		if (request == null) {
			return;
		}
		active.remove(request);
		request.cancel();
	}

	void progress(final AHttpRequest request, final ADownloadListener listener, final long done, final long total) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (active.contains(request)) {
					listener.updateDownloadData(request.id, request.extra, done, total);
				}
			}
		});
	}
}
