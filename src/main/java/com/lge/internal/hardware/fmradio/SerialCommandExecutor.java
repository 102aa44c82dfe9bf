package com.lge.internal.hardware.fmradio;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executes {@link com.lge.internal.hardware.fmradio.CommandCase}s
 * sequentially. There could only be one {@link CommandCase} running in this
 * class instance, all the others are waiting in a queue. Calling
 * {@link #execute(CommandCase)} will not only put the new command in the
 * queue, but also possibly mark queued commands for revoking, depending on
 * which commands defeat each other.
 */
public class SerialCommandExecutor extends ThreadPoolExecutor {

	static final String T = "SerialCommandExecutor";

	private volatile CommandCase currentCase;

	/**
	 * At most one worker thread (core 0, max 1) runs commands in order from a 20-slot queue. If
	 * the queue is full while a command runs, DiscardPolicy drops new commands silently, and they
	 * are not revoked.
	 */
	public SerialCommandExecutor() {
		// Queue size is hard-coded
		super(0, 1, Long.MAX_VALUE, TimeUnit.NANOSECONDS, new ArrayBlockingQueue<Runnable>(
				20),
				new ThreadPoolExecutor.DiscardPolicy());
	}

	@Override
	protected void afterExecute(Runnable runnable, Throwable t) {
		synchronized (this) {
			super.afterExecute(runnable, t);
			currentCase = null;
		}
	}

	@Override
	protected void beforeExecute(Thread t, Runnable runnable) {
		// Set and cleared under the same lock that confrontCurrentCaseWith and notifyCallback
		// hold, so the running case cannot change while they inspect it.
		synchronized (this) {
			currentCase = (CommandCase) runnable;
			super.beforeExecute(t, runnable);
		}
	}

	/**
	 * Returns false when the running case defeats the new command. An idle or already revoked case
	 * accepts anything. Both checks run, so the running case can be revoked even when the new
	 * command is refused.
	 */
	boolean confrontCurrentCaseWith(CommandCase command) {
		synchronized (this) {
			if (!isThereCurrentCase() || currentCase.isRevoked()) {
				return true;
			}
			if (command.defeats(currentCase)) {
				currentCase.revoke();
			}
			if (command.defeatedBy(currentCase)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Runs without the lock. Revoked queued commands stay in the queue and are only skipped here.
	 * Commands revoked before a defeating one is found stay revoked, even though the new command
	 * is then refused.
	 */
	boolean confrontQueuedCasesWith(CommandCase newCommand) {
		for (Runnable r : getQueue()) {
			CommandCase command = (CommandCase) r;
			if (command.isRevoked()) {
				continue;
			}
			if (newCommand.defeats(command)) {
				command.revoke();
			}
			if (newCommand.defeatedBy(command)) {
				return false;
			}
		}
		return true;
	}

	boolean confrontWith(CommandCase command) {
		// Short-circuit: the queue is left untouched when the running case defeats the command.
		return confrontCurrentCaseWith(command)
				&& confrontQueuedCasesWith(command);
	}

	public void execute(CommandCase command) {
		if (null == command) {
			throw new RejectedExecutionException(new NullPointerException());
		}
		if (confrontWith(command)) {
			Log.d(T, "Command queued: " + command + " into "
					+ queueContentsString());
			super.execute(command);
		} else {
			Log.d(T, "Command defeated and ignored: " + command);
			Log.d(T, "Current queue: " + queueContentsString());
			command.revoke();
		}
	}

	@Override
	public void execute(Runnable command) {
		try {
			if (null == command) {
				throw new RejectedExecutionException(new NullPointerException());
			}
			// Only CommandCase instances get past here, which the cast in beforeExecute relies on.
			execute((CommandCase) command);
		} catch (ClassCastException e) {
			throw new RejectedExecutionException(e);
		}
	}

	boolean isThereCurrentCase() {
		return null != currentCase;
	}

	/**
	 * Notify the {@link CommandCase} that is currently running in this executor
	 * about a callback.
	 * 
	 * @param responseType
	 *            The type of {@link CommandCase} the callback is meant for
	 * @param arg
	 *            Arguments passed on to the running {@link CommandCase}
	 * @throws CommandNotInProgressException
	 */
	public void notifyCallback(
			Class<? extends CommandCase> responseType,
			Object... arg)
			throws CommandNotInProgressException {
		synchronized (this) {
			Log.d(T, "Command queue contents: " + queueContentsString());
			if (isThereCurrentCase()) {
				currentCase.notifyCallback(responseType, arg);
			}
		}
	}

	String queueContentsString() {
		StringBuffer result = new StringBuffer();
		result.append("[[").append(currentCase).append("]]");
		for (Runnable r : getQueue()) {
			result.append(" ").append(r);
		}
		return result.toString();
	}

	/**
	 * Revoke the {@link CommandCase} that is currently running in this executor
	 * 
	 * @param commandType
	 *            The type of {@link CommandCase} expected to revoke specific
	 *            kind of {@link CommandCase}
	 * @throws CommandNotInProgressException
	 */
	public void revoke(Class<? extends CommandCase> commandType)
			throws CommandNotInProgressException {
		synchronized (this) {
			if (!isThereCurrentCase() || null == commandType
					|| !commandType.isInstance(currentCase)) {
				throw new CommandNotInProgressException();
			}
			currentCase.revoke();
		}
	}
}
