// Stand-in for the Wear support library's
// android.support.wearable.complications.rendering.ComplicationDrawable (not served): a plain
// renderer that draws its data's icon, text and title inside its bounds with its colours.
// Inflated from res/drawable as <drawable class="...ComplicationDrawable"/>; inflate reads the
// optional colours textColor, titleColor, iconColor, backgroundColor, borderColor and their ambient
// twins ambientTextColor, ... (no namespace, literal #RRGGBB / #AARRGGBB).
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ComplicationDrawable extends Drawable {

    /** The colours of one mode. */
    private static class Style {
        int textColor = Color.WHITE;
        int titleColor = Color.LTGRAY;
        int iconColor = Color.WHITE;
        int backgroundColor = Color.TRANSPARENT;
        int borderColor = Color.WHITE;

        void read(AttributeSet attrs, String prefix) {
            textColor = color(attrs, prefix, "TextColor", textColor);
            titleColor = color(attrs, prefix, "TitleColor", titleColor);
            iconColor = color(attrs, prefix, "IconColor", iconColor);
            backgroundColor = color(attrs, prefix, "BackgroundColor", backgroundColor);
            borderColor = color(attrs, prefix, "BorderColor", borderColor);
        }

        private static int color(AttributeSet attrs, String prefix, String name, int defaultColor) {
            // "text" + "Color" for the active colours, "ambient" + "TextColor" for the ambient ones.
            String attr = prefix.isEmpty() ? Character.toLowerCase(name.charAt(0)) + name.substring(1) : prefix + name;
            String value = attrs.getAttributeValue(null, attr);
            return value == null ? defaultColor : Color.parseColor(value);
        }
    }

    private final Style active = new Style();
    private final Style ambient = new Style();
    private final Paint paint = new Paint();
    private int alpha = 255;

    private Context context;
    private ComplicationData complicationData;
    private boolean inAmbientMode;
    private boolean lowBitAmbient;
    private boolean burnInProtection;

    private Icon loadedIcon;
    private Drawable iconDrawable;

    public ComplicationDrawable() {
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        super.inflate(r, parser, attrs, theme);
        active.read(attrs, "");
        ambient.read(attrs, "ambient");
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setComplicationData(ComplicationData complicationData) {
        this.complicationData = complicationData;
        invalidateSelf();
    }

    public ComplicationData getComplicationData() {
        return complicationData;
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        this.inAmbientMode = inAmbientMode;
        invalidateSelf();
    }

    public boolean isInAmbientMode() {
        return inAmbientMode;
    }

    public void setLowBitAmbient(boolean lowBitAmbient) {
        this.lowBitAmbient = lowBitAmbient;
        invalidateSelf();
    }

    public boolean isLowBitAmbient() {
        return lowBitAmbient;
    }

    public void setBurnInProtection(boolean burnInProtection) {
        this.burnInProtection = burnInProtection;
        invalidateSelf();
    }

    public boolean isBurnInProtection() {
        return burnInProtection;
    }

    public void setTextColorActive(int color) {
        active.textColor = color;
        invalidateSelf();
    }

    public void setTextColorAmbient(int color) {
        ambient.textColor = color;
        invalidateSelf();
    }

    public void setTitleColorActive(int color) {
        active.titleColor = color;
        invalidateSelf();
    }

    public void setTitleColorAmbient(int color) {
        ambient.titleColor = color;
        invalidateSelf();
    }

    public void setIconColorActive(int color) {
        active.iconColor = color;
        invalidateSelf();
    }

    public void setIconColorAmbient(int color) {
        ambient.iconColor = color;
        invalidateSelf();
    }

    /** Draws the data as of the given time; the texts here do not depend on it. */
    public void draw(Canvas canvas, long currentTimeMillis) {
        // The library's ComplicationDrawable renders time-dependent texts as of currentTimeMillis;
        // this stub ignores the argument and draws exactly as draw(Canvas) does.
        draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (complicationData == null || bounds.isEmpty()) {
            return;
        }
        Style style = inAmbientMode ? ambient : active;
        paint.setAntiAlias(!(inAmbientMode && lowBitAmbient));

        // Background and border: a circle in the bounds. Burn-in protection drops the fill in ambient.
        float side = Math.min(bounds.width(), bounds.height());
        float stroke = Math.max(1f, side / 40f);
        RectF circle = new RectF(bounds.exactCenterX() - side / 2, bounds.exactCenterY() - side / 2,
                bounds.exactCenterX() + side / 2, bounds.exactCenterY() + side / 2);
        circle.inset(stroke / 2, stroke / 2);
        if (!(inAmbientMode && burnInProtection)) {
            setColor(style.backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(circle, paint);
        }
        setColor(style.borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawOval(circle, paint);

        // Content: rows of icon, text and title inside the square inscribed in the circle.
        Drawable icon = loadIcon();
        CharSequence text = complicationData.getShortText() != null
                ? complicationData.getShortText() : complicationData.getLongText();
        CharSequence title = complicationData.getShortTitle();
        List<Object> rows = new ArrayList<>();
        if (icon != null) rows.add(icon);
        if (text != null) rows.add(text);
        if (title != null) rows.add(title);
        if (rows.isEmpty()) {
            return;
        }
        RectF content = new RectF(bounds);
        content.inset(side * 0.15f, side * 0.15f);
        float rowHeight = content.height() / rows.size();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < rows.size(); i++) {
            float top = content.top + i * rowHeight;
            Object row = rows.get(i);
            if (row == icon) {
                int half = (int) Math.min(rowHeight, content.width()) / 2;
                int cx = (int) content.centerX();
                int cy = (int) (top + rowHeight / 2);
                icon.setTint(style.iconColor);
                icon.setAlpha(alpha);
                icon.setBounds(cx - half, cy - half, cx + half, cy + half);
                icon.draw(canvas);
            } else {
                CharSequence line = (CharSequence) row;
                setColor(row == title && row != text ? style.titleColor : style.textColor);
                paint.setTextSize(rowHeight * 0.7f);
                float width = paint.measureText(line, 0, line.length());
                if (width > content.width()) {
                    paint.setTextSize(paint.getTextSize() * content.width() / width);
                }
                float baseline = top + rowHeight / 2 - (paint.ascent() + paint.descent()) / 2;
                canvas.drawText(line, 0, line.length(), content.centerX(), baseline, paint);
            }
        }
    }

    private Drawable loadIcon() {
        Icon icon = complicationData.getIcon();
        if (icon == null || context == null) {
            return null;
        }
        if (icon != loadedIcon) {
            loadedIcon = icon;
            iconDrawable = icon.loadDrawable(context);
        }
        return iconDrawable;
    }

    private void setColor(int color) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
