// Stand-in for the Wearable data layer's DataMapItem (Google Play services): reads a DataItem's
// data as a DataMap.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        DataMap copy = new DataMap();
        copy.putAll(dataItem.getDataMap());
        return new DataMapItem(copy);
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
