/*
 * Converts a long to text in a radix from 2 to 62; any other radix falls back to 10, and digits
 * are built least significant first, then reversed.
 */
package org.altavo.java.util;

/**
 * Number to text in radixes up to 62: digits 0-9, then a-z, then A-Z.
 */
public class SixtyTwoDigit {
	public static final int MAX_RADIX = 62;

	private static final char[] DIGITS = ("0123456789abcdefghijklmnopqrstuvwxyz"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();

	private SixtyTwoDigit() {
	}

	public static String toString(long value, int radix) {
		if (radix < 2 || radix > MAX_RADIX) {
			radix = 10;
		}
		if (value == 0) {
			return "0";
		}
		boolean negative = value < 0;
		StringBuilder sb = new StringBuilder();
		while (value != 0) {
			// Remainders keep the value's sign, so abs picks the digit: -61 in radix 62 gives 'Z',
			// then '-' is added, and reversing gives "-Z".
			sb.append(DIGITS[(int) Math.abs(value % radix)]);
			value /= radix;
		}
		if (negative) {
			sb.append('-');
		}
		return sb.reverse().toString();
	}
}
