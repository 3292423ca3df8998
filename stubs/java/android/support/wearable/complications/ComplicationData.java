// Stand-in for the Wear support library's android.support.wearable.complications.ComplicationData
// (not served): the type constants the code uses, the tap action, and what the drawable shows.
// Texts are plain CharSequence; the host makes data with the Builder.
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_LONG_TEXT = 4;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_LARGE_IMAGE = 8;
    public static final int TYPE_NO_PERMISSION = 9;

    private final int type;
    private final CharSequence shortText;
    private final CharSequence longText;
    private final CharSequence shortTitle;
    private final Icon icon;
    private final PendingIntent tapAction;

    private ComplicationData(Builder builder) {
        type = builder.type;
        shortText = builder.shortText;
        longText = builder.longText;
        shortTitle = builder.shortTitle;
        icon = builder.icon;
        tapAction = builder.tapAction;
    }

    public int getType() {
        return type;
    }

    public CharSequence getShortText() {
        return shortText;
    }

    public CharSequence getLongText() {
        return longText;
    }

    public CharSequence getShortTitle() {
        return shortTitle;
    }

    public Icon getIcon() {
        return icon;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    public static class Builder {
        private final int type;
        private CharSequence shortText;
        private CharSequence longText;
        private CharSequence shortTitle;
        private Icon icon;
        private PendingIntent tapAction;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setShortText(CharSequence shortText) {
            this.shortText = shortText;
            return this;
        }

        public Builder setLongText(CharSequence longText) {
            this.longText = longText;
            return this;
        }

        public Builder setShortTitle(CharSequence shortTitle) {
            this.shortTitle = shortTitle;
            return this;
        }

        public Builder setIcon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            this.tapAction = tapAction;
            return this;
        }

        /**
         * The library's build() throws IllegalStateException when a field that the type requires
         * is missing, such as the short text of TYPE_SHORT_TEXT. This stub builds any combination
         * of fields.
         */
        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
