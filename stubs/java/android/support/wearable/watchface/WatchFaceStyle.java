// Stand-in for the Wear support library's android.support.wearable.watchface.WatchFaceStyle
// (not served): the three values the watch face sets, kept for the host to read.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    private final boolean acceptsTapEvents;
    private final boolean hideStatusBar;
    private final boolean hideNotificationIndicator;

    private WatchFaceStyle(boolean acceptsTapEvents, boolean hideStatusBar, boolean hideNotificationIndicator) {
        this.acceptsTapEvents = acceptsTapEvents;
        this.hideStatusBar = hideStatusBar;
        this.hideNotificationIndicator = hideNotificationIndicator;
    }

    public boolean getAcceptsTapEvents() {
        return acceptsTapEvents;
    }

    public boolean getHideStatusBar() {
        return hideStatusBar;
    }

    public boolean getHideNotificationIndicator() {
        return hideNotificationIndicator;
    }

    public static class Builder {
        private boolean acceptsTapEvents;
        private boolean hideStatusBar;
        private boolean hideNotificationIndicator;

        /**
         * The service is ignored here, while the library's builder takes the watch face's
         * component from it.
         */
        public Builder(Service service) {
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            this.acceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public Builder setHideStatusBar(boolean hideStatusBar) {
            this.hideStatusBar = hideStatusBar;
            return this;
        }

        public Builder setHideNotificationIndicator(boolean hideNotificationIndicator) {
            this.hideNotificationIndicator = hideNotificationIndicator;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(acceptsTapEvents, hideStatusBar, hideNotificationIndicator);
        }
    }
}
