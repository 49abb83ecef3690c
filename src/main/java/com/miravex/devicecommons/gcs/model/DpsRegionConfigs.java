/*
 * Typed list of region entries with a factory that keeps only the entries whose server uid equals
 * a given one, in array order.
 */
package com.miravex.devicecommons.gcs.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DpsRegionConfigs extends ArrayList<DpsRegionConfig> {

    public DpsRegionConfigs() {};

    public static DpsRegionConfigs fromArray(DpsRegionConfig[] regionConfigArray, String serverUid) {
        // A null or empty array or uid yields a new empty list, never null.
        if (regionConfigArray == null || regionConfigArray.length == 0 || serverUid == null || serverUid.isEmpty()) {
            return new DpsRegionConfigs();
        }

        // Entries with a null server uid never match.
        Predicate<DpsRegionConfig> filterPredicate = dpsRegionConfig -> dpsRegionConfig.getServerUid() != null && dpsRegionConfig.getServerUid().equals(serverUid);

        Stream<DpsRegionConfig> filterStream = Arrays.stream(regionConfigArray).filter(filterPredicate);

        DpsRegionConfigs dpsRegionConfigs = filterStream.collect(Collectors.toCollection(DpsRegionConfigs::new));

        filterStream.close();

        return dpsRegionConfigs;
    }
}
