// Stand-in for the Wearable API entry point of Google Play services (wearable data layer), which
// needs the Play services app. Hands out clients of one in-process data layer.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }
}
