/*
 * Adapts the generic CommandCase life cycle to FM radio requests that arrive as a Message. The
 * constructor copies the request as the only parameter and keeps its reply Messenger, its id from
 * arg2 and its optional cause. The final run* overrides hand the chip-specific work to the
 * runFmRadio* hooks and turn each stage into a reply coded with one of seven FMRadioCommand
 * values. Every reply goes out through sendMessageToReplyTo, which stamps the id and cause on it.
 */
package com.lge.internal.hardware.fmradio;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public abstract class FmRadioCommandCase extends CommandCase {

	private static final String T = "FmRadioCommandCase";
	
	Messenger replyTo;
	final int id;
	final String cause;

	/*
	  * Commands reported to the requester at each stage of this case.
	  */
	public FMRadioCommand command;
	public FMRadioCommand command_requested;
	public FMRadioCommand command_started;
	public FMRadioCommand command_ongoing;
	public FMRadioCommand command_finished;
	public FMRadioCommand command_fail;
	public FMRadioCommand command_ignored;

	/**
	 * The input message supplies the reply Messenger, the request id in
	 * arg2 and an optional data string "cause".
	 */
	FmRadioCommandCase(FMRadioCommand command,
			FMRadioCommand command_requested, FMRadioCommand command_started,
			FMRadioCommand command_ongoing, FMRadioCommand command_finished,
			FMRadioCommand command_fail, FMRadioCommand command_ignored,
			Message input, final long timeout) {
		// Message.obtain(input) stores a copy of the request, so the parameter used later by
		// runCommand on the running thread is not the caller's Message object. The shared policy
		// instance decides which cases defeat others.
		super(FmRadioCommandPolicy.getInstance(), new Object[]{Message.obtain(input)}, timeout);

		this.replyTo = input.replyTo;
		this.id = input.arg2;
		this.cause = input.getData().getString("cause");

		this.command = command;
		this.command_requested = command_requested;
		this.command_started = command_started;
		this.command_ongoing = command_ongoing;
		this.command_finished = command_finished;
		this.command_fail = command_fail;
		this.command_ignored = command_ignored;
	}

	/**
	 * Overwrites all seven reply codes at once, and replies sent after this call use the new
	 * values.
	 */
	protected void aliasFmRadioCommandCase(FMRadioCommand command,
			FMRadioCommand command_requested, FMRadioCommand command_started,
			FMRadioCommand command_ongoing, FMRadioCommand command_finished,
			FMRadioCommand command_fail, FMRadioCommand command_ignored) {
		this.command = command;
		this.command_requested = command_requested;
		this.command_started = command_started;
		this.command_ongoing = command_ongoing;
		this.command_finished = command_finished;
		this.command_fail = command_fail;
		this.command_ignored = command_ignored;
	}

	/**
	 * A pre-execute listener placed in input.obj can veto the command; it receives the requested
	 * code and the request. Without such a listener the command proceeds.
	 */
	protected final boolean prepCommand(Message input) {
		if (input.obj != null
				&& input.obj instanceof FMRadioCommand.OnPreExecuteListener) {
			return ((FMRadioCommand.OnPreExecuteListener) input.obj)
					.onPreExecute(command_requested, input);
		}

		return true;
	}

	/**
	 * This is the main method.
	 */
	@Override
	protected final boolean runCommand(Object[] o) {
		// Runs the precommand check first, then the pre-execute listener, and each answers
		// command_ignored when it declines. Only after both pass is command_started sent and the
		// chip command run. A false return tells CommandCase.run not to wait for results, so every
		// early exit has already sent its own reply.
		Log.d(T, "Chipset command prepared: "
				+ this);

		final Message input = (Message) o[0];

		/* Current command should have been rejected */
		if (runFmRadioPrecommand(input) == false) {
			Log.d(T, "Chipset command doesn't have to run: "
					+ this);
			this.sendMessageToReplyTo(command_ignored);
			return false;

		} else if (this.prepCommand(input) == false) {
			Log.d(T, "Chipset command has been prepared and prematurely ended: "
					+ this);
			this.sendMessageToReplyTo(command_ignored);
			return false;

		} else {
			Log.d(T, "Chipset command started: " + this);
			this.sendMessageToReplyTo(command_started);

			/*
			 * The returning true means that the state machine will wait for
			 * runFmRadioResult() interrupt it.
			 */
			if (this.runFmRadioCommand(input) == true) {
				return true;

			} else {
				// The chip refused the command after it was announced as started, so the requester
				// gets command_fail rather than command_ignored.
				this.sendMessageToReplyTo(command_fail);
				return false;
			}
		}
	}

	protected abstract boolean runFmRadioCommand(Message input);

	protected boolean runFmRadioPrecommand(Message input) {
		return true;
	}

	protected abstract Message runFmRadioResult(Object... r);

	protected Message runFmRadioRevoke() {
		return null;
	}

	@Override
	protected final boolean runResult(Object... r) {
		Log.d(T, "Chipset result started: " + this);

		// A null result cannot be reported to the requester, so the case is ended without a reply
		// rather than left waiting.
		final Message result = this.runFmRadioResult(r);

		if (result == null) {
			Log.e(T, "FM Serial Command implementation error: " + this
					+ ".runFmRadioResult()");
			Log.e(T, this
					+ " is forcibly removed from SerialCommandExecutor.");

			/* This command should be terminated */
			return true;

		} else {
			// Only a result whose code equals command_ongoing keeps the wait loop in
			// CommandCase.run going. Any other code, such as finished or fail, is forwarded and
			// then ends the case.
			final FMRadioCommand c = FMRadioCommand.getFMRadioCommand(result.what);
			Log.d(T, "Chipset result identified: " + c);

			/* send reply */
			sendMessageToReplyTo(result);

			/* Command should be continued */
			if (c == command_ongoing) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	protected final boolean runRevoke() {
		Log.d(T, "Chipset revocation started: "
				+ this);
		final Message m = this.runFmRadioRevoke();

		// Without a revoke message the case is not terminated, and CommandCase.run keeps waiting
		// for its results.
		if (m == null) return false;
		else {
			sendMessageToReplyTo(m);
			return true;
		}
	}

	@Override
	protected final void runRevokePrematurely() {
		// Called when the case is revoked before it began running, so the request is reported as
		// ignored.
		sendMessageToReplyTo(command_ignored);
	}

	@Override
	protected final void runTimeout() {
		// Called when no result arrived within the timeout, which is reported to the requester as
		// a failure.
		sendMessageToReplyTo(command_fail);
	}

	protected final void sendMessageToReplyTo(Message m) {
		try {
			// Writes the request id into every outgoing message so the requester can match replies
			// to requests. With no replyTo the message is dropped, and a RemoteException is
			// swallowed.
			m.arg2 = id;
			if (cause != null) m.getData().putString("cause", cause);
			if (replyTo != null) replyTo.send(m);

		} catch (RemoteException r) {
			/* The reply target is gone; nothing to do */
		}
	}

	protected final void sendMessageToReplyTo(FMRadioCommand command) {
		// The reply code travels as the enum ordinal in Message.what, which runResult maps back
		// with FMRadioCommand.getFMRadioCommand.
		sendMessageToReplyTo(Message.obtain(null, command.ordinal()));
	}

	@Override
	public String toString() {
		// Appends the request id; a revoked case with id 7 prints as "(R)" plus the class's simple
		// name plus "/7".
		return super.toString() + "/" + id;
	}
}
