package com.jaltatia.conferencing.api.modapi;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The effect of a Later is as a thread that will start when the specified Future completes.
 * Subclasses should provide onComplete(T) to implement the thread's function.
 *
 * @param <T> the response type returned by {@link java.util.concurrent.Future#get()} method
 */
public abstract class Later<T> implements Runnable {
	/**
	 * Create a Later that will start when the specified Future is done.
	 * @param future a Future, whose completion will trigger the Later
	 */
	public Later(Future<T> future) {
		this.future = future;
	}

	/**
	 * Return the future that triggers the Later.
	 * @return the future that triggers the Later
	 */
	protected final Future<T> getFuture() {
		return future;
	}

	public final void run() {
		// The loop repeats only to retry get() after an interrupt, and every other outcome ends
		// it. The interrupt is consumed and waiting resumes, unless isCompleteWhenInterrupted()
		// returns true. In that case the Later ends without calling any handler.
		for (;;) {
			try {
				final T response = future.get();
				if (future.isCancelled()) {
					onCancelled();
				} else {
					onComplete(response);
				}
				break;
			}
			catch (InterruptedException t) {
				if (isCompleteWhenInterrupted()) {
					break;
				}
			}
			catch (ExecutionException t) {
				// The handler receives the cause, meaning the throwable the future completed with,
				// rather than the ExecutionException wrapper.
				onException(t.getCause());
				break;
			}
			catch (CancellationException t) {
				onCancelled();
				break;
			}
		}
	}

	/**
	 * Override {@link #isCompleteWhenInterrupted()} to return true if InterruptedException
	 * should abort a blocking get() method.
	 *
	 * @return true if this should abort on an InterruptedException
	 */
	public boolean isCompleteWhenInterrupted() {
		return false;
	}

	/**
	 * Override method {@link #onCancelled()} to be notified of cancellation.
	 * If not overridden, the default implementation simply causes the Later to end.
	 */
	public void onCancelled() {
	}

	/**
	 * Override method {@link #onException(Throwable)} to be notified of exception.
	 * If not overridden, the default implementation simply causes the Later to end.
	 *
	 * @param x the exception
	 */
	public void onException(Throwable x) {
	}

	/**
	 * Subclasses must override onComplete(T) to actually do something useful.
	 *
	 * @param response response from a completed asynchronous operation
	 */
	public abstract void onComplete(T response);

	private final transient Future<T> future;
}
