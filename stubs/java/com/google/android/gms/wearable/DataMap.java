// Stand-in for the Wearable data layer's DataMap (Google Play services): a key/value map with the
// typed puts and gets the project calls.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> map = new HashMap<>();

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putAll(DataMap dataMap) {
        map.putAll(dataMap.map);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
