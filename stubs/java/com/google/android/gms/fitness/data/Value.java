// Stand-in for Google Fit's Value (play-services-fitness): one field's number in a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final double value;

    public Value(double value) {
        this.value = value;
    }

    public int asInt() {
        return (int) Math.round(value);
    }

    public float asFloat() {
        return (float) value;
    }
}
