// Stand-in for the Wearable data layer's DataClient (Google Play services). One in-process data
// layer shared by every client: putDataItem stores the item and delivers a TYPE_CHANGED event to
// every added listener on the main looper.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataClient {
    static final String LOCAL_NODE = "local";

    private static final Set<OnDataChangedListener> listeners = new LinkedHashSet<>();
    private static final Map<String, DataItem> items = new HashMap<>();

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEventBuffer);
    }

    DataClient() {
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        boolean removed;
        synchronized (listeners) {
            removed = listeners.remove(listener);
        }
        return Tasks.forResult(removed);
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        DataItem item = new DataItem(request.getUri(), request.getDataMap());
        synchronized (items) {
            items.put(item.getUri().toString(), item);
        }
        final DataEventBuffer buffer = new DataEventBuffer(
                Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
        // Every put fires TYPE_CHANGED, even when the data map is unchanged. The real data layer
        // raises no change event when an item's content stays the same.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<OnDataChangedListener> targets;
            synchronized (listeners) {
                targets = new ArrayList<>(listeners);
            }
            for (OnDataChangedListener listener : targets) {
                listener.onDataChanged(buffer);
            }
        });
        return Tasks.forResult(item);
    }
}
