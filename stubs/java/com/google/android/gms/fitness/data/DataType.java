// Stand-in for Google Fit's DataType (play-services-fitness): the data types the project reads, each
// with its fields and the scopes that cover it.
package com.google.android.gms.fitness.data;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta",
            Fitness.SCOPE_ACTIVITY_READ, Fitness.SCOPE_ACTIVITY_READ_WRITE);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended",
            Fitness.SCOPE_ACTIVITY_READ, Fitness.SCOPE_ACTIVITY_READ_WRITE);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta",
            Fitness.SCOPE_LOCATION_READ, Fitness.SCOPE_LOCATION_READ_WRITE);
    // The daily aggregates of these types are of the same type.
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED;
    public static final DataType AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA;

    private final String name;
    private final Scope readScope;
    private final Scope writeScope;

    private DataType(String name, Scope readScope, Scope writeScope) {
        this.name = name;
        this.readScope = readScope;
        this.writeScope = writeScope;
    }

    public Scope getScope(boolean write) {
        return write ? writeScope : readScope;
    }

    @Override
    public String toString() {
        return "DataType{" + name + "}";
    }
}
