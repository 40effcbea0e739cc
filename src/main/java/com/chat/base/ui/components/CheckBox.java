/*
 * Each setter stores one drawing setting and invalidates, and onDraw reads them all together, so
 * they can be set in any order. The circle is centred in the view, and the view never toggles
 * itself.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * The app's round check box: a bordered circle when unchecked; when checked (and the background is
 * drawn) a circle filled with the background colour with the check icon tinted in the check colour.
 */
public class CheckBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable checkIcon;
    private boolean checked, drawBackground, hasBorder;
    private int strokeWidth, borderColor, backgroundColor, checkColor, sizeDp;

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** animate asks for a transition; this view redraws at once. */
    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    public void setResId(Context context, int resId) {
        // mutate gives this view its own drawable, so the colour filter set in onDraw does not
        // tint other users of the same resource.
        checkIcon = ContextCompat.getDrawable(context, resId).mutate();
        invalidate();
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    /** Diameter of the circle in dp. */
    public void setSize(int sizeDp) {
        this.sizeDp = sizeDp;
        invalidate();
    }

    public void setColor(int backgroundColor, int checkColor) {
        this.backgroundColor = backgroundColor;
        this.checkColor = checkColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, sizeDp 20 at density 3 gives 60 px. With sizeDp 0, a 48 by 40 px view gives
        // 40.
        float size = sizeDp > 0 ? sizeDp * getResources().getDisplayMetrics().density
                : Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = size / 2f;
        // A checked box without background falls through to the border when hasBorder is set, so
        // fill and border are never drawn together.
        if (checked && drawBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawCircle(cx, cy, radius, paint);
        } else if (hasBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(borderColor);
            // The stroke is centred on its path, so pulling the radius in by half its width keeps
            // the ring inside the circle: radius 30 and width 4 put the path at 28.
            canvas.drawCircle(cx, cy, radius - strokeWidth / 2f, paint);
        }
        if (checked && checkIcon != null) {
            // SRC_IN keeps the icon's shape and replaces its colours with checkColor.
            checkIcon.setColorFilter(checkColor, PorterDuff.Mode.SRC_IN);
            // The icon fills the circle's bounding square.
            checkIcon.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
            checkIcon.draw(canvas);
        }
    }
}
