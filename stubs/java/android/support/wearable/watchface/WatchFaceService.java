// Stand-in for the Wear support library's android.support.wearable.watchface.WatchFaceService
// (not served): the constants the watch face reads.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WatchFaceService extends Service {
    /** Tap type of a completed tap, as passed to Engine.onTapCommand. */
    public static final int TAP_TYPE_TAP = 2;

    /** Keys of the Bundle passed to Engine.onPropertiesChanged. */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    @Override
    public IBinder onBind(Intent intent) {
        // The host here creates the engine directly; nothing binds.
        return null;
    }
}
