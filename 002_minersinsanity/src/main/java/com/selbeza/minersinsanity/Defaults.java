/*
 * Fallback values for the plugin's configuration keys, used as field initializers and when config
 * values are missing or out of range.
 */
package com.selbeza.minersinsanity;

public class Defaults
{
	public static final int INSANITYTHRESHOLD = 52;
	public static final int MAXSANITY = 10;
	public static final int SANITYLOSSRATE = 3;
	public static final int HEALTHLOSSRATE = 5;
	public static final int HEALTHLOSSAMOUNT = 2;
	public static final boolean INSANITYVOCALIZATION = false;
}
