package com.lge.internal.hardware.fmradio;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The message synchronously forward the message among the remaining observers.
 *
 * The MultiDispatcher has an internal one-to-many relation among handlers.
 * All handlers are allowed to pass a handler to notify messages to the dispatcher
 */
public class MultiDispatcher extends Handler {

	private String name = null;
	/**
	 * LinkedHashSet keeps insertion order, so observers get messages in the order they were added.
	 */
	private Set<Messenger> observers = new LinkedHashSet<Messenger>();
	private Map<Messenger, String> names = new HashMap<Messenger, String>();

	public MultiDispatcher(String name) {
		this.name = name;
	}

	/**
	 * The name identifies this observer; an observer with a name that is
	 * already added is not added again.
	 */
	public void addObserver(String observerName, Messenger observer) {
		synchronized(this) {
			
			Log.d(name, "addObserver(" + observerName + ")");
			
			// Uniqueness is by name: a second Messenger under a taken name is dropped. The same
			// Messenger under a new name keeps one set entry, and its recorded name is replaced.
			if (names.containsValue(observerName)) {
				Log.w(name, "Observer named \""
						+ observerName
						+ "\" is already added.");
			} else {
				observers.add(observer);
				names.put(observer, observerName);
			}
		}
	}

	public int getObserverCount() {
		synchronized(this) {
			return observers.size();
		}
	}

	public Collection<String> getObserverNames() {
		synchronized(this) {
			// A copy, so callers never see later changes.
			return new ArrayList<String>(names.values());
		}
	}

	@Override
	public void handleMessage(final Message m) {
		synchronized(this) {
		/* Iterate over a copy, since failed observers are removed while sending */
		for (Messenger o : new ArrayList<Messenger>(observers)) {
			sendSafely(m, o);
		}}
	}

	public void removeObserver(Messenger m) {
		synchronized(this) {
			Log.d(name, "removeObserver("+names.get(m) + ")");

			observers.remove(m);
			names.remove(m);

			Log.d(name, "Remaining observers are " + names.values() + ".");
		}
	}

	void sendSafely(final Message m, final Messenger target) {
		synchronized(this) {
			if (target != null && m != null) {
				try {
					// Each target gets its own copy, since one Message object cannot sit in
					// several queues.
					target.send(Message.obtain(m));
				} catch (RemoteException e) {
					Log.d(name, "removed observer("
							+ target + ") due to failure.");
					// A failed observer is dropped at once and gets no further messages.
					observers.remove(target);
					names.remove(target);
				}
			}
		}
	}
}
