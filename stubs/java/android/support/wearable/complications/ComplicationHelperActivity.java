// Stand-in for the Wear support library's android.support.wearable.complications.ComplicationHelperActivity
// (not served): the two intent factories the code calls. Started as the provider chooser, it stands
// for the system's chooser: it records the chosen provider for (watch face, slot), where
// ProviderInfoRetriever reads it, and returns it as the result. Needs a manifest entry.
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ComplicationHelperActivity extends Activity {
    private static final String ACTION_CHOOSE_PROVIDER = "android.support.wearable.complications.ACTION_CHOOSE_PROVIDER";
    private static final String ACTION_REQUEST_PERMISSION = "android.support.wearable.complications.ACTION_REQUEST_PERMISSION";
    private static final String EXTRA_WATCH_FACE = "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME";
    private static final String EXTRA_COMPLICATION_ID = "android.support.wearable.complications.EXTRA_COMPLICATION_ID";
    private static final String EXTRA_SUPPORTED_TYPES = "android.support.wearable.complications.EXTRA_SUPPORTED_TYPES";
    private static final String EXTRA_PROVIDER_INFO = "android.support.wearable.complications.EXTRA_PROVIDER_INFO";

    /** Chosen providers by watch face and slot. */
    private static final Map<String, ComplicationProviderInfo> chosenProviders = new HashMap<>();

    /** What the user picks in the chooser; null picks "Empty" and clears the slot. */
    private static ComplicationProviderInfo nextChoice =
            new ComplicationProviderInfo("Date", Icon.createWithResource("android", android.R.drawable.ic_menu_today));

    public static Intent createProviderChooserHelperIntent(
            Context context, ComponentName watchFace, int watchFaceComplicationId, int... supportedTypes) {
        return new Intent(context, ComplicationHelperActivity.class)
                .setAction(ACTION_CHOOSE_PROVIDER)
                .putExtra(EXTRA_WATCH_FACE, watchFace)
                .putExtra(EXTRA_COMPLICATION_ID, watchFaceComplicationId)
                .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes);
    }

    public static Intent createPermissionRequestHelperIntent(Context context, ComponentName watchFace) {
        return new Intent(context, ComplicationHelperActivity.class)
                .setAction(ACTION_REQUEST_PERMISSION)
                .putExtra(EXTRA_WATCH_FACE, watchFace);
    }

    /** For the host: sets the provider the next chooser picks. */
    public static void setNextChoice(ComplicationProviderInfo info) {
        nextChoice = info;
    }

    /** The provider chosen for the slot, null for an empty slot. */
    public static ComplicationProviderInfo getChosenProvider(ComponentName watchFace, int watchFaceComplicationId) {
        return chosenProviders.get(key(watchFace, watchFaceComplicationId));
    }

    private static String key(ComponentName watchFace, int watchFaceComplicationId) {
        return watchFace.flattenToString() + "#" + watchFaceComplicationId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (ACTION_CHOOSE_PROVIDER.equals(intent.getAction())) {
            ComponentName watchFace = intent.getParcelableExtra(EXTRA_WATCH_FACE);
            int id = intent.getIntExtra(EXTRA_COMPLICATION_ID, -1);
            Intent result = new Intent().putExtra(EXTRA_COMPLICATION_ID, id);
            if (nextChoice != null) {
                chosenProviders.put(key(watchFace, id), nextChoice);
                result.putExtra(EXTRA_PROVIDER_INFO, nextChoice);
            } else {
                chosenProviders.remove(key(watchFace, id));
            }
            setResult(RESULT_OK, result);
        }
        // The permission request has nothing to ask here.
        finish();
    }
}
