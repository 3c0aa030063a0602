/*
 * Turns the Enumeration that a subclass supplies into an Iterable, wrapping a fresh enumeration()
 * result on each iterator() call.
 */
package com.garrarix.util;

import java.util.Enumeration;
import java.util.Iterator;

public abstract class Enumerable<T> implements Iterable<T> {

	public Iterator<T> iterator() {
		return EnumerationIterator.newEnumerationIterator(enumeration());
	}

	public abstract Enumeration<? extends T> enumeration();
}
