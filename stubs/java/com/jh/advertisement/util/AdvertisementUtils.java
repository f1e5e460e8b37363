/*
 * Stand-in for the advertisement component's file helper (the maker's ad SDK, which no registry
 * serves): whether an ad's media is already kept on this device.
 */
package com.jh.advertisement.util;

import java.io.File;

public class AdvertisementUtils {

	public static boolean hasImageCache(String localPath) {
		return localPath != null && new File(localPath).isFile();
	}
}
