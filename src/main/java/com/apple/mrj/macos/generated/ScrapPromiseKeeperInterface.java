package com.apple.mrj.macos.generated;

/**
 * Callback that supplies the data of a promised scrap flavor when it is asked for.
 */
public interface ScrapPromiseKeeperInterface {
	/**
	 * @param scrap The scrap reference whose flavor is asked for, as a raw int.
	 * @param flavorType The flavor type that was promised.
	 * @param userData The value given to SetScrapPromiseKeeper.
	 * @return An OSStatus code, 0 for no error.
	 */
	int ScrapPromiseKeeper(int scrap, int flavorType, int userData);

}
