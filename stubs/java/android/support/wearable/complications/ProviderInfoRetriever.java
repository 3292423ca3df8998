// Stand-in for the Wear support library's android.support.wearable.complications.ProviderInfoRetriever
// (not served): answers from the providers recorded by ComplicationHelperActivity, one callback per
// id on the main looper (null for an empty slot).
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ProviderInfoRetriever {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnProviderInfoReceivedCallback {
        void onProviderInfoReceived(int watchFaceComplicationId, ComplicationProviderInfo info);
    }

    public ProviderInfoRetriever(Context context, Executor executor) {
    }

    public void init() {
    }

    public void retrieveProviderInfo(
            OnProviderInfoReceivedCallback callback, ComponentName watchFace, int... watchFaceComplicationIds) {
        for (int id : watchFaceComplicationIds) {
            ComplicationProviderInfo info = ComplicationHelperActivity.getChosenProvider(watchFace, id);
            handler.post(() -> callback.onProviderInfoReceived(id, info));
        }
    }

    /** Drops answers not yet delivered. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
