package com.garrarix.info;

/**
 *	A section entry consisting of a key/value pair.
 */
public interface IEntry
{
	/**
	 *	Returns the key for this entry.
	 */
	public String getKey();

	/**
	 *	Returns the value for this entry.
	 */
	public String getValue();
}
