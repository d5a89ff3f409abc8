package com.apple.mrj.jdirect;

/**
 * Checks, before a native call, that an out-parameter array is there: the toolbox writes into it.
 * The names follow the element type: assert_ byte, assert__2 short, assert__4 int, assert__7 double.
 */
public final class NonNullArray {

	private NonNullArray() {
	}

	public static byte[] assert_(byte[] array) {
		return (byte[]) check(array);
	}

	public static short[] assert__2(short[] array) {
		return (short[]) check(array);
	}

	public static int[] assert__4(int[] array) {
		return (int[]) check(array);
	}

	public static double[] assert__7(double[] array) {
		return (double[]) check(array);
	}

	/**
	 * A null array throws here, on the Java side, before the native call runs.
	 */
	private static Object check(Object array) {
		if (array == null)
			throw new NullPointerException("array argument must not be null");
		return array;
	}

}
