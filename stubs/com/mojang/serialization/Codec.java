// Stand-in for Mojang's DataFixerUpper (not Mojang's code): a codec turns a value into plain data
// (strings, maps) and back.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        public Object encode(String value) { return value; }
        public String decode(Object data) { return (String) data; }
    };

    Object encode(A value);

    A decode(Object data);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
