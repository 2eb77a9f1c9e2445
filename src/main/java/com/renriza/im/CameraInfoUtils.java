/*
 * Reports whether a double has no fractional part by subtracting its int-truncated value.
 */
package com.renriza.im;

public class CameraInfoUtils {
	public static boolean isZeroAfterDecimal(double aDoubleValue){
		int aIntValue = (int)aDoubleValue;
		return aDoubleValue - aIntValue == 0;
	}	
}
