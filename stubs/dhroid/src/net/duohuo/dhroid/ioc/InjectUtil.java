// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid.ioc;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public final class InjectUtil {
	private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	private InjectUtil() {
	}

	/**
	 * Fills the @InjectView and @Inject fields of o's class and its superclasses (up to the
	 * android./java. ones).
	 */
	public static void inject(Object o) {
		for (Class<?> c = o.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView iv = field.getAnnotation(InjectView.class);
				if (iv != null) {
					View view = findView(o, iv.id());
					set(field, o, view);
					if (view != null && iv.click().length() > 0)
						view.setOnClickListener(clickTo(o, iv.click()));
				} else if (field.isAnnotationPresent(Inject.class)) {
					set(field, o, getInstance(field.getType()));
				}
			}
		}
	}

	/** The single shared instance of type, made with its no-arg constructor on first use. */
	public static synchronized <T> T getInstance(Class<T> type) {
		Object instance = instances.get(type);
		if (instance == null) {
			try {
				instance = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("cannot create " + type.getName(), e);
			}
			instances.put(type, instance);
		}
		return type.cast(instance);
	}

	private static View findView(Object o, int id) {
		if (o instanceof Activity)
			return ((Activity) o).findViewById(id);
		if (o instanceof Fragment) {
			View root = ((Fragment) o).getView();
			return root == null ? null : root.findViewById(id);
		}
		if (o instanceof View)
			return ((View) o).findViewById(id);
		return null;
	}

	private static void set(Field field, Object o, Object value) {
		try {
			field.setAccessible(true);
			field.set(o, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static View.OnClickListener clickTo(final Object o, String name) {
		final Method method;
		try {
			method = o.getClass().getMethod(name, View.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("no public method " + name + "(View) in " + o.getClass().getName(), e);
		}
		method.setAccessible(true);
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(o, v);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException)
						throw (RuntimeException) cause;
					if (cause instanceof Error)
						throw (Error) cause;
					throw new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}
}
