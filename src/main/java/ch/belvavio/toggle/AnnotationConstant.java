/*
 * Defines three source-only IntDef annotations that limit an int to fixed sets for watch
 * orientation, complication corner and ambient mode.
 */
package ch.belvavio.toggle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationConstant {
    /**
     * Source retention means lint checks these values at build time only.
     */
    @IntDef({WatchMode.HORIZONTAL,WatchMode.VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WatchMode{
        int VERTICAL = 567;
        int HORIZONTAL = 231;
   }


    @IntDef({ComplicationLocation.TOP_LEFT,ComplicationLocation.BOTTOM_LEFT,ComplicationLocation.TOP_RIGHT,ComplicationLocation.BOTTOM_RIGHT })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ComplicationLocation {
        // A new constant must also be added to the IntDef list above, or lint will reject it.
        int TOP_LEFT = 23;
        int BOTTOM_LEFT = 25;
        int TOP_RIGHT = 24;
        int BOTTOM_RIGHT = 26;
    }

    @IntDef({AmbientMode.TIME,AmbientMode.FULL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AmbientMode {

        int TIME = 5;
        int FULL = 2;
    }
}
