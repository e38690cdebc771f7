/*
 * Reads four key attributes from the layout when built, with defaults for any that are missing.
 * Without a key background it builds a white one that turns grey while pressed, and caches that
 * background's padding. onDraw walks the keys in keyboard order, offsets each by the view's
 * padding, then draws its face and centres text or an icon inside the padded area. One Paint is
 * shared by all keys, so each key sets its size, typeface and colour before drawing.
 */
package cn.com.elsatro.cashiersdk.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * 显示BaseKeyboard的视图，按键的图标和文字由键盘的KeyStyle决定<br>
 * Shows a BaseKeyboard. When the keyboard has a KeyStyle, every key is drawn here: the style's
 * icon fills the key as its face (else the view's keyBackground), then the style's label, or the
 * key's own label or icon, goes on top. The style's float value is the text size in pixels and its
 * integer value the text colour. Without a style the keys are drawn as KeyboardView draws them.
 */
public class BaseKeyboardView extends KeyboardView {

    /**
     * Sorted once, so each attribute's index here is also its index in the TypedArray.
     */
    private static final int[] ATTRS = sortedAttrs();

    private Drawable keyBackground;
    private float keyTextSize;
    private float labelTextSize;
    private int keyTextColor;
    private final Paint paint = new Paint();
    private final Rect padding = new Rect();

    public BaseKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private static int[] sortedAttrs() {
        // obtainStyledAttributes needs the ids in ascending order.
        int[] attrs = {android.R.attr.keyBackground, android.R.attr.keyTextSize,
                android.R.attr.labelTextSize, android.R.attr.keyTextColor};
        Arrays.sort(attrs);
        return attrs;
    }

    /**
     * All four attributes are in ATTRS, so the result is never negative.
     */
    private static int indexOf(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    private void init(Context context, AttributeSet attrs) {
        // The defaults are in sp: with scaledDensity 2, key text is 44 px and label text is 32 px.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, 0, 0);
        try {
            keyBackground = a.getDrawable(indexOf(android.R.attr.keyBackground));
            keyTextSize = a.getDimension(indexOf(android.R.attr.keyTextSize), 22 * scaledDensity);
            labelTextSize = a.getDimension(indexOf(android.R.attr.labelTextSize), 16 * scaledDensity);
            keyTextColor = a.getColor(indexOf(android.R.attr.keyTextColor), Color.BLACK);
        } finally {
            a.recycle();
        }
        if (keyBackground == null) {
            // Plain light keys, darker while pressed.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFD0D0D0));
            background.addState(new int[0], new ColorDrawable(Color.WHITE));
            keyBackground = background;
        }
        // The padding comes from the view's background even when a style icon is the face, and it
        // insets every key.
        keyBackground.getPadding(padding);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Keyboard keyboard = getKeyboard();
        BaseKeyboard.KeyStyle style = keyboard instanceof BaseKeyboard
                ? ((BaseKeyboard) keyboard).getKeyStyle() : null;
        if (style == null) {
            // This path is taken when the keyboard is not a BaseKeyboard or has no KeyStyle.
            super.onDraw(canvas);
            return;
        }
        List<Keyboard.Key> keys = keyboard.getKeys();
        // Key coordinates are relative to the keyboard, so the view's padding is added.
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (Keyboard.Key key : keys) {
            drawKey(canvas, key, style, left + key.x, top + key.y);
        }
    }

    private void drawKey(Canvas canvas, Keyboard.Key key, BaseKeyboard.KeyStyle style, int x, int y) {
        // The state reflects whether the key is pressed or on, so face and icon show that look.
        int[] state = key.getCurrentDrawableState();

        // [1] key face: the style's icon, else the view's key background
        Drawable face = style.getIcon(key);
        if (face == null) {
            face = keyBackground;
        }
        // One drawable can serve many keys, so state and bounds are reset for each key before
        // drawing.
        face.setState(state);
        face.setBounds(x, y, x + key.width, y + key.height);
        face.draw(canvas);

        // [2] label or icon on top
        CharSequence label = style.getLabel(key);
        if (label == null) {
            label = key.label;
        }
        int innerLeft = x + padding.left;
        int innerTop = y + padding.top;
        int innerWidth = key.width - padding.left - padding.right;
        int innerHeight = key.height - padding.top - padding.bottom;
        if (label != null) {
            Float size = style.getFloatValue(key);
            Integer color = style.getIntegerValue(key);
            // For example, "Del" with one code is a long label (label size, bold), while "1" uses
            // key size in normal weight.
            boolean longLabel = label.length() > 1 && key.codes.length < 2;
            // A style float overrides both sizes.
            paint.setTextSize(size != null ? size : (longLabel ? labelTextSize : keyTextSize));
            paint.setTypeface(longLabel ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setColor(color != null ? color : keyTextColor);
            String text = label.toString();
            // Centres the text vertically: with inner top 10, height 40, size 20 and descent 5,
            // the baseline is 10 + 20 + 7.5 = 37.5.
            float baseline = innerTop + innerHeight / 2f + (paint.getTextSize() - paint.descent()) / 2f;
            canvas.drawText(text, innerLeft + innerWidth / 2f, baseline, paint);
        } else if (key.icon != null && key.icon != face) {
            Drawable icon = key.icon;
            // An icon without an intrinsic size fills the inner width; a larger icon is clamped,
            // so a 64 px icon in 48 px becomes 48.
            int iconWidth = Math.min(icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : innerWidth, innerWidth);
            int iconHeight = Math.min(icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : innerHeight, innerHeight);
            int iconLeft = innerLeft + (innerWidth - iconWidth) / 2;
            int iconTop = innerTop + (innerHeight - iconHeight) / 2;
            icon.setState(state);
            icon.setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
            icon.draw(canvas);
        }
    }
}
