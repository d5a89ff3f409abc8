/*
 * Callback contract that receives the selector, the parameters and the user data as three ints.
 */
package com.apple.mrj.macos.generated;

public interface NavEventInterface {
	void NavEvent(int callBackSelector, int callBackParms, int callBackUD);

}
