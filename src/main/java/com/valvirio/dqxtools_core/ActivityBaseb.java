/*
 * Holds one static native method that takes an int id and returns an int; its body lives outside
 * Java.
 */
package com.valvirio.dqxtools_core;

public class ActivityBaseb
{
	public static native int	a( int id );
}
