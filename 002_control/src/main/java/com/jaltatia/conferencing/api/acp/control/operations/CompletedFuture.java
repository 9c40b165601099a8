package com.jaltatia.conferencing.api.acp.control.operations;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Future} that is done from the start, with a result or with a failure, for an {@link Operation} whose
 * outcome is known without waiting for the server.
 */
public final class CompletedFuture<T>
	implements Future<T>
{
	private final T value;

	private final Throwable cause;

	/**
	 * @param value the result that {@link #get()} returns
	 */
	public CompletedFuture(T value)
	{
		this.value = value;
		this.cause = null;
	}

	/**
	 * @param cause the failure that {@link #get()} throws, wrapped in an {@link ExecutionException}
	 */
	public CompletedFuture(Throwable cause)
	{
		this.value = null;
		this.cause = cause;
	}

	public boolean cancel(boolean mayInterruptIfRunning)
	{
		return false;
	}

	public boolean isCancelled()
	{
		return false;
	}

	public boolean isDone()
	{
		return true;
	}

	public T get() throws ExecutionException
	{
		if (this.cause != null) {
			throw new ExecutionException(this.cause);
		}
		return this.value;
	}

	public T get(long timeout, TimeUnit unit) throws ExecutionException
	{
		return get();
	}
}
