/*
 * Lists five kinds of change, each with a fixed int value from 0 to 4, and builds a static map
 * from that value back to its constant.
 */
package io.trtc.tuikit.atomicxcore.impl.room;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public enum ChangeType {
    NONE(0),
    FULL(1),
    ADD(2),
    REMOVE(3),
    REPLACE(4);

    @NotNull
    public static final ChangeTypeCompanion Companion = new ChangeTypeCompanion();
    @NotNull
    private static final Map<Integer, ChangeType> valueMap;
    private final int value;

    // Lookup table from numeric value to constant
    static {
        ChangeType[] types = values();
        // Kotlin's mapCapacity for five entries gives 7, below the floor, so the map starts at 16.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(types.length), 16);
        Map<Integer, ChangeType> map = new LinkedHashMap<>(capacity);
        for (ChangeType type : types) {
            // The values are distinct, so no put overwrites another.
            map.put(type.value, type);
        }
        valueMap = map;
    }

    ChangeType(int value) {
        this.value = value;
    }
}
