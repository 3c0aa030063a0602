/*
 * Wraps a single Enumeration as an Iterable; the first enumeration() call hands it out and clears
 * the field, so only one pass is possible.
 */
package com.garrarix.util;

import java.util.Enumeration;

public class EnumerationIterable<T> extends Enumerable<T> {

	private Enumeration<? extends T> mEnumeration;

	public EnumerationIterable(Enumeration<? extends T> enumeration) {
		mEnumeration = enumeration;
	}

	public Enumeration<? extends T> enumeration() {
		final Enumeration<? extends T> enumeration = mEnumeration;
		// Any later call returns null, which is what a second iterator() call passes on.
		mEnumeration = null;
		return enumeration;
	}

	public static <T> EnumerationIterable<T> newEnumerationIterable(Enumeration<? extends T> enumeration) {
		return new EnumerationIterable<T>(enumeration);
	}
}
