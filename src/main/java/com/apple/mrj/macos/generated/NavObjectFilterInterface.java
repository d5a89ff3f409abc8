package com.apple.mrj.macos.generated;

public interface NavObjectFilterInterface {
	/**
	 * Decides whether Navigation Services shows an item: true shows it. theItem and info are raw
	 * addresses.
	 */
	boolean NavObjectFilter(int theItem, int info, int callBackUD, short filterMode);

}
