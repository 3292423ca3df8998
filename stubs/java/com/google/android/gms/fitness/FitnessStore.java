// Part of the Google Fit stand-in (play-services-fitness): the local store of recorded data points
// that the sensors and Google's servers would fill. The host (or a test) records points here;
// HistoryClient.readDailyTotal sums today's.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FitnessStore {
    private static final List<Point> points = new ArrayList<>();

    private static final class Point {
        final DataType type;
        final Field field;
        final float value;
        final long timeMillis;

        Point(DataType type, Field field, float value, long timeMillis) {
            this.type = type;
            this.field = field;
            this.value = value;
            this.timeMillis = timeMillis;
        }
    }

    private FitnessStore() {
    }

    public static void record(DataType type, Field field, float value, long timeMillis) {
        synchronized (points) {
            points.add(new Point(type, field, value, timeMillis));
        }
    }

    public static void clear() {
        synchronized (points) {
            points.clear();
        }
    }

    // One point holding the sum of each field over today's points of the type, or none if there are none.
    static DataSet dailyTotal(DataType type) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long start = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long end = midnight.getTimeInMillis();

        Map<Field, Double> sums = new HashMap<>();
        synchronized (points) {
            for (Point point : points) {
                if (point.type == type && point.timeMillis >= start && point.timeMillis < end) {
                    Double sum = sums.get(point.field);
                    sums.put(point.field, (sum == null ? 0 : sum) + point.value);
                }
            }
        }
        List<DataPoint> dataPoints = new ArrayList<>();
        if (!sums.isEmpty()) {
            Map<Field, Value> values = new HashMap<>();
            for (Map.Entry<Field, Double> sum : sums.entrySet()) {
                values.put(sum.getKey(), new Value(sum.getValue()));
            }
            dataPoints.add(new DataPoint(values));
        }
        return new DataSet(type, dataPoints);
    }
}
