// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid.eventbus;

import net.duohuo.dhroid.ioc.InjectUtil;

/** Registers objects as receivers on the shared EventBus (the one @Inject hands out). */
public final class EventInjectUtil {
	private EventInjectUtil() {
	}

	public static void inject(Object o) {
		InjectUtil.getInstance(EventBus.class).register(o);
	}

	public static void unInject(Object o) {
		InjectUtil.getInstance(EventBus.class).unregister(o);
	}
}
