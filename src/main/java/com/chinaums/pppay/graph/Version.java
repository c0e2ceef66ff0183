/*
 * Wraps an immutable int. Its nested Change holds a from value, a to value and a payload object in
 * mutable public fields.
 */
package com.chinaums.pppay.graph;

public final class Version {
    private final int value;

    public final int getValue() {
        return this.value;
    }

    public Version(int value) {
        this.value = value;
    }

    public static final class Change {
        public int fromValue;
        public int toValue;
        public Object payload;

        public Change(int fromValue, int toValue, Object payload) {
            this.fromValue = fromValue;
            this.toValue = toValue;
            this.payload = payload;
        }
    }
}
