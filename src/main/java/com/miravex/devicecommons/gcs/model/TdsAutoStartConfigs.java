/*
 * A list of auto-start entries, with a factory that keeps only those array entries whose serverUid
 * equals a given uid.
 */
package com.miravex.devicecommons.gcs.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TdsAutoStartConfigs extends ArrayList<TdsAutoStartConfig>{
	public static TdsAutoStartConfigs fromArray(final TdsAutoStartConfig[] tdsAutoStartConfigArray,final String serverUid){
		// A null or empty array, or a null or empty uid, gives an empty list rather than null.
		if(tdsAutoStartConfigArray == null || tdsAutoStartConfigArray.length == 0 || serverUid == null || serverUid.isEmpty()){
			return new TdsAutoStartConfigs();
		}
		
		final Predicate<TdsAutoStartConfig> filterByServerUid = tdsAutoStartConfigItem -> {
			// Matching is exact and case-sensitive, and entries with a null uid are dropped. Order
			// is kept, so uids ["a", null, "a", "b"] filtered by "a" keep the first and third
			// entries.
			if(tdsAutoStartConfigItem.getServerUid()== null || !tdsAutoStartConfigItem.getServerUid().equals(serverUid)){
				return false;
			}else{
				return true;
			}
		};
		
		final Stream<TdsAutoStartConfig> tdsAutoStartConfigStream = Arrays.stream(tdsAutoStartConfigArray).filter(filterByServerUid);
		final TdsAutoStartConfigs tdsAutoStartConfigs = tdsAutoStartConfigStream.collect(Collectors.toCollection(TdsAutoStartConfigs :: new));
		tdsAutoStartConfigStream.close();
		return tdsAutoStartConfigs;
	}
}
