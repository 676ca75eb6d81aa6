/*
 * Replacement for xUtils 2's view injection (com.lidroid.xutils.ViewUtils), which no registry serves.
 */
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Sets every @ViewInject field of target (its class and superclasses) to view.findViewById(value);
	 * a field whose view is not under this view keeps its value (RefreshListView injects its header, then its footer).
	 */
	public static void inject(Object target, View view) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View found = inject == null ? null : view.findViewById(inject.value());
				if (found == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, found);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + field, e);
				}
			}
		}
	}
}
