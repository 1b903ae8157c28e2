/*
 * Bridges stream-protocol request futures into RxJava and exposes the app's schedulers. The static
 * block installs a global RxJava error handler and wraps C's executors as the io and job
 * schedulers before any accessor can run. create and createSingle register a listener on the
 * request, send it, and deliver the result on the Android main thread.
 */
package com.pellanix.playchat.common;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutionException;

import net.sylania.streamprotocol.BaseListener;
import net.sylania.streamprotocol.request.RequestStreamChannel;

public class O {
	
	private static Scheduler SCHEDULER_JOB;

	private static Scheduler SCHEDULER_IO;

	static {
		RxJavaPlugins.setErrorHandler(O::handleException);
		SCHEDULER_IO = Schedulers.from(C.SERVICE_SINGLE);
		SCHEDULER_JOB = Schedulers.from(C.SERVICE_JOB);
	}

	/**
	 * Unwraps in a fixed order before showing the error. Example: an
	 * OnErrorNotImplementedException around an ExecutionException around an IOException shows the
	 * IOException. A RuntimeException with a cause shows that cause instead.
	 */
	public static void handleException(Throwable e) {
		if (e instanceof OnErrorNotImplementedException) {
			e = e.getCause();
		}
		
		if (e instanceof ExecutionException) {
			e = e.getCause();
		}

		C.showException(e instanceof RuntimeException && e.getCause() != null ? e.getCause() : e);
	}
	
	public static <T> Observable<T> create(RequestStreamChannel.RequestFuture<T> requestFuture) {
		// The listener is attached and the request sent inside the subscribe callback, so every
		// subscription sends the same future again. Success emits one value and then completes.
		return Observable.<T>create(emitter -> requestFuture.listener(new BaseListener<T>() {
									@Override
									public void onSuccess(T result) throws Exception {
										emitter.onNext(result);
										emitter.onComplete();
									}
					
									@Override
									public void onFailure(Exception ex) {
										emitter.onError(ex);
									}
								})
								.send()
		)
		.observeOn(main()); 
	}

	public static <T> Single<T> createSingle(RequestStreamChannel.RequestFuture<T> requestFuture) {
		return Single.<T>create(emitter -> requestFuture.listener(new BaseListener<T>() {
							@Override
							public void onSuccess(T result) throws Exception {
								emitter.onSuccess(result);
							}

							@Override
							public void onFailure(Exception ex) {
								emitter.onError(ex);
							}
						})
						.send()
		)
				.observeOn(main());
	}

	public static Scheduler job() {
		return SCHEDULER_JOB;
	}
	  
	public static Scheduler io() {
		return SCHEDULER_IO;
	}

	public static Scheduler main() {
		return AndroidSchedulers.mainThread();
	}

	/**
	 * A no-op consumer, usable as a method reference where a result must be discarded.
	 */
	public static <T> void ignore(T t){}

}
