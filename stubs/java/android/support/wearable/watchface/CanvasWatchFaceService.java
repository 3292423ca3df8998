// Stand-in for the Wear support library's android.support.wearable.watchface.CanvasWatchFaceService
// (not served): the engine callbacks the watch face overrides and the state the host sets through
// them. The host calls onCreate, onSurfaceChanged, onVisibilityChanged... itself.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    public abstract Engine onCreateEngine();

    public class Engine {
        private final boolean useHardwareCanvas;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable drawRunnable = this::drawFrame;
        private boolean drawPending;

        private SurfaceHolder surfaceHolder;
        private int width;
        private int height;
        private boolean visible;
        private boolean inAmbientMode;
        private WatchFaceStyle watchFaceStyle;
        private int[] activeComplications = new int[0];

        public Engine(boolean useHardwareCanvas) {
            this.useHardwareCanvas = useHardwareCanvas;
        }

        public void onCreate(SurfaceHolder holder) {
            surfaceHolder = holder;
        }

        public void onDestroy() {
            handler.removeCallbacks(drawRunnable);
            drawPending = false;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        /**
         * In the library the framework records ambient mode before calling this callback. Here
         * isInAmbientMode changes only through this method, so an override that skips super leaves
         * it stale.
         */
        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            this.width = width;
            this.height = height;
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void onVisibilityChanged(boolean visible) {
            // In the same way, isVisible changes only here, while the library's wallpaper engine
            // tracks visibility itself.
            this.visible = visible;
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        public SurfaceHolder getSurfaceHolder() {
            return surfaceHolder;
        }

        /** Posts one frame on the main looper; calls made while one is pending share it. */
        public void invalidate() {
            if (!drawPending) {
                drawPending = true;
                handler.post(drawRunnable);
            }
        }

        private void drawFrame() {
            drawPending = false;
            // No surface yet, nothing to draw on.
            if (surfaceHolder == null || width == 0 || height == 0) {
                return;
            }
            Canvas canvas = useHardwareCanvas ? surfaceHolder.lockHardwareCanvas() : surfaceHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, new Rect(0, 0, width, height));
            } finally {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * This stub only stores the style for the host to read; the library's engine passes it to
         * the system to apply.
         */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }

        public WatchFaceStyle getWatchFaceStyle() {
            return watchFaceStyle;
        }

        public void setActiveComplications(int... watchFaceComplicationIds) {
            activeComplications = watchFaceComplicationIds.clone();
        }

        public int[] getActiveComplications() {
            return activeComplications.clone();
        }
    }
}
