// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid.eventbus;

import java.util.HashSet;
import java.util.Set;

/** Keeps the registered receivers. */
public class EventBus {
	private final Set<Object> receivers = new HashSet<Object>();

	public EventBus() {
	}

	synchronized void register(Object receiver) {
		receivers.add(receiver);
	}

	synchronized void unregister(Object receiver) {
		receivers.remove(receiver);
	}
}
