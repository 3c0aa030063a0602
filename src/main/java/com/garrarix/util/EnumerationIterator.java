/*
 * Lets code that expects an Iterator walk an Enumeration. hasNext and next forward straight to the
 * wrapped enumeration, so iterating consumes it and a second iterator over it sees only what is
 * left.
 */
package com.garrarix.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An iterator over an enumeration; remove is not supported.
 */
public class EnumerationIterator<T> implements Iterator<T> {

	private Enumeration<? extends T> mEnumeration;

	public EnumerationIterator(Enumeration<? extends T> enumeration) {
		mEnumeration = enumeration;
	}

	public boolean hasNext() {
		return mEnumeration.hasMoreElements();
	}

	public T next() {
		return mEnumeration.nextElement();
	}

	public static <T> Iterator<T> newEnumerationIterator(Enumeration<? extends T> enumeration) {
		return new EnumerationIterator<T>(enumeration);
	}
}
