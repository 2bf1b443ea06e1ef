// Stand-in for Mojang's DataFixerUpper (not Mojang's code): builds a record codec from named fields;
// the record is written as a map of field name to field data.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new Codec<>() {
                public Object encode(O value) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put(f1.field.name(), f1.field.codec().encode(f1.getter.apply(value)));
                    map.put(f2.field.name(), f2.field.codec().encode(f2.getter.apply(value)));
                    return map;
                }

                public O decode(Object data) {
                    // Data that is not a map throws ClassCastException and a missing field decodes
                    // from null, where DataFixerUpper reports an error DataResult.
                    Map<?, ?> map = (Map<?, ?>) data;
                    return constructor.apply(f1.field.codec().decode(map.get(f1.field.name())),
                            f2.field.codec().decode(map.get(f2.field.name())));
                }
            };
        }
    }
}
