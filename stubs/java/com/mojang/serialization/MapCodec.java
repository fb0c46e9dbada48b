// Stand-in for DataFixerUpper's MapCodec: decodes a value from the fields of a map (JSON object).
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /**
     * Takes a plain map here; DataFixerUpper's MapCodec decodes through DynamicOps into a
     * DataResult.
     */
    public abstract A decode(Map<String, ?> fields);

    /** A codec that reads no fields and answers a fresh value from the supplier. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public A decode(Map<String, ?> fields) { return value.get(); }
        };
    }
}
