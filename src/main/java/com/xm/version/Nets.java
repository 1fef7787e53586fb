/*
 * Holds a received message as bytes plus its valid length.
 */
package com.xm.version;

public class Nets {

	public byte[] data;

	public int length;
}
