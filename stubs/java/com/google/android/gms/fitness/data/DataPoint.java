// Stand-in for Google Fit's DataPoint (play-services-fitness): values by field.
package com.google.android.gms.fitness.data;

import java.util.Map;

public final class DataPoint {
    private final Map<Field, Value> values;

    public DataPoint(Map<Field, Value> values) {
        this.values = values;
    }

    public Value getValue(Field field) {
        Value value = values.get(field);
        return value == null ? new Value(0) : value;
    }
}
