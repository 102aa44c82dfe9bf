package com.lge.internal.hardware.fmradio;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One queued command. run() starts it on a worker thread, then waits for results posted through
 * notifyCallback until it finishes, times out or is revoked.
 */
public abstract class CommandCase implements Runnable {

	private static final String T = "CommandCase";
	final CommandCasePolicy policy;

	final Object[] parameters;
	Thread thread;
	/**
	 * The queue is unbounded, so notifyCallback never blocks, and results posted before run()
	 * starts waiting are kept.
	 */
	BlockingQueue<List> resultsQueue;
	private long timeout = Long.MAX_VALUE;

	private boolean revoked = false;

	public CommandCase(CommandCasePolicy policy, Object[] params, long timeout) {
		resultsQueue = new LinkedBlockingQueue<List>();

		this.policy = policy;
		this.parameters = params;
		this.timeout = timeout;
	}

	/**
	 * @return Whether this case is defeated by the given case
	 */
	final boolean defeatedBy(CommandCase c) {
		// A negative fight result means this case loses and a positive one means it wins. With no
		// policy, neither happens.
		if (policy != null) return policy.fights(this, c)<0;
		else return false;
	}

	/**
	 * @return Whether this case defeats the given case
	 */
	final boolean defeats(CommandCase c) {
		if (policy != null) return policy.fights(this, c)>0;
		else return false;
	}

	final boolean isRevoked() {
		synchronized (this) {
			return revoked;
		}
	}

	/**
	 * This method should be used for type-safe operations.
	 */
	@SuppressWarnings("unchecked")
	public final void notifyCallback(Class<? extends CommandCase> c,
			Object... results) throws CommandNotInProgressException {

		// Only a class this case is an instance of is accepted, so a result meant for another kind
		// of case is rejected.
		if ((c == null) || (c.isInstance(this) == false)) {
			throw new CommandNotInProgressException();
		}

		notifyCallback(results);
	}

	/**
	 * This method should not be directly called unless the parameter list does
	 * exactly match with one of the constructor.
	 */
	@SuppressWarnings("unchecked")
	protected final void notifyCallback(Object... results) {
		Log.d(T, this + " gets notified of a result.");

		// A null result list is delivered as an empty one.
		if (results == null) results = new Object[0];
		resultsQueue.offer(Arrays.asList(results));
	}

	final void revoke() {
		synchronized (this) {
			Log.d(T, "Revoked: " + this);

			synchronized (this) {

				// Setting the flag and reading thread under the lock that run() uses means a case
				// is either interrupted while running or told it was revoked early.
				revoked = true;

				if (thread != null) {
					thread.interrupt();
				} else {
					Log.d(T, this
							+ " is revoked before running.");
					runRevokePrematurely();
				}
			}
		}
	}

	@Override
	public final void run() {
		/* Set the owner thread */
		synchronized (this) {
			// Checking revoked and recording the thread in one locked step pairs with revoke(), so
			// a case revoked first never runs.
			if (revoked == true) return;
			thread = Thread.currentThread();
		}

		Log.d(T, this + " is started.");

		// false means the chipset did not take the command, so no result is awaited.
		boolean canCarryOut = runCommand(parameters);

		/* FM Radio chipset accepted this command */
		if (canCarryOut) {
			/* Result wait loop until fail/timeout/finish */
			boolean finish = false;
			while (finish == false) {
				try {
					// The timeout applies to each wait, so it restarts after every result.
					List results = resultsQueue.poll(timeout, TimeUnit.MILLISECONDS);

					/* Current command times out */
					if (results == null) {
						Log.e(T, this
								+ " has timed out.");
						runTimeout();
						return;
					}

					Log.d(T, this + " is notified.");

					// runResult returns true to end the case and false to keep waiting.
					finish = runResult(results.toArray());

					Log.d(T, this
							+ " result decided: "
							+ (finish ? "finish" : "continue"));

				/* Current command is invaded by another command case. */
				} catch (InterruptedException e) {
					/* Revoke the current command oneself */
					if (runRevoke() == true) {
						Log.d(T, this + " is revoked and terminated.");
						return;
					} else {
						// The exception cleared the interrupt status, so the loop resumes waiting
						// normally.
						Log.d(T, this + " cannot be terminated and be waited until done.");
					}
				}
			}

			return;

		/* Current command does not wait for a result */
		} else {
			Log.d(T, this + " has refused to wait for result.");
		}
	}

	protected abstract boolean runCommand(Object[] parameters);

	protected abstract boolean runResult(Object... results);

	protected boolean runRevoke() {
		return false;
	}

	protected void runRevokePrematurely() {}

	protected void runTimeout() {}

	@Override
	public String toString() {
		return((revoked ? "(R)" : "") + this.getClass().getSimpleName());
	}
}
