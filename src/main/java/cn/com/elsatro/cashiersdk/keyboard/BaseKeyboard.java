package cn.com.elsatro.cashiersdk.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.annotation.IntegerRes;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.elsatro.cashiersdk.R;

/**
 * 键盘的基类型，所有的键盘都必须继承此键盘，这个父类会处理好点击键盘时候主EditText的处理逻辑<br>
 * Base keyboard. All child keyboard should extends this class. The EditText handle code logic is <br>
 * handled in this class
 */
public abstract class BaseKeyboard extends Keyboard implements
        KeyboardView.OnKeyboardActionListener {

    protected Context context;
    // 要删除或者插入字符的EditText
    private EditText editText;
    // 点击键盘的隐藏按钮时，焦点移到此View
    private View focusTarget;

    private KeyStyle keyStyle;

    public BaseKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        this.context = context;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setFocusTarget(View focusTarget) {
        this.focusTarget = focusTarget;
    }

    public void setKeyStyle(KeyStyle keyStyle) {
        this.keyStyle = keyStyle;
    }

    public EditText getEditText() {
        return editText;
    }

    public KeyStyle getKeyStyle() {
        return keyStyle;
    }

    /**
     * Reads an integer resource through the context given at construction. onKey calls it on every
     * key press to recognise the hide key.
     */
    public int getResInteger(@IntegerRes int resId) {
        return context.getResources().getInteger(resId);
    }

    @Override
    public void onPress(int primaryCode) {

    }

    /**
     * 点击键盘的时候会自动调用到这个方法
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Key presses are ignored until setEditText has been called, and also while that EditText
        // has no focus.
        if (editText == null) {
            return;
        }

        // 判断editText是否有焦点<br>
        // EditText is focused
        if (!editText.hasFocus()) {
            return;
        }

        // [1]是否是需要特殊处理的键<br>
        // Handle the custom key
        if (isCustomKey(primaryCode)) {
            // A custom key returns before any text change, so the selection is left untouched too.
            return;
        }

        Editable editable = editText.getText();
        int selIndex = editText.getSelectionStart();
        int selEndIndex = editText.getSelectionEnd();

        // [2]如果选中的字符数大于1，先删除选中的字符<br>
        // Delete selected string
        boolean hasSelectedString = selEndIndex > selIndex;
        if (hasSelectedString && primaryCode != getResInteger(R.integer.hide_keyboard)) {
            // The selection is removed first so that a typed character replaces it; selIndex is
            // then the caret position. The hide key leaves it alone.
            editable.delete(selIndex, selEndIndex);
        }

        //[3]删除或者插入通过键盘输入的字符<br>
        // Delete or insert the character that is click in keyboard
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // A selection was the delete's whole work. At caret 0 or with empty text, delete does
            // nothing.
            if (!hasSelectedString && !TextUtils.isEmpty(editable) && selIndex > 0) {
                editable.delete(selIndex - 1, selIndex);
            }
        }  else if (primaryCode == getResInteger(R.integer.hide_keyboard)) {
            // The hide key writes no character; it only moves focus to focusTarget, if one was
            // set.
            requestFocusOnTarget();
        } else {
            // Any other code is cast to char and inserted at the caret, so each key code must be a
            // single UTF-16 character.
            editable.insert(selIndex, Character.toString((char) primaryCode));
        }

    }

    /**
     * Does nothing when no focus target has been set.
     */
    public void requestFocusOnTarget() {
        if (focusTarget != null) {
            focusTarget.requestFocus();
        }
    }

    /**
     * 是否是需要特殊处理的键，是则不向EditText写入字符<br>
     * Whether or not the key is handled by the subclass instead of editing the text
     */
    public abstract boolean isCustomKey(int primaryCode);

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    public interface KeyStyle {

        /**
         * 指定按键上的图标<br>
         * Specify the icon drawable
         */
        Drawable getIcon(Keyboard.Key key);

        CharSequence getLabel(Keyboard.Key key);

        Float getFloatValue(Keyboard.Key key);

        Integer getIntegerValue(Keyboard.Key key);

    }

    /**
     * Uses the key's own preview icon and label, and returns null for both numeric values.
     */
    public static class DefaultKeyStyle implements KeyStyle {

        @Override
        public Drawable getIcon(Keyboard.Key key) {
            return key.iconPreview;
        }

        @Override
        public CharSequence getLabel(Keyboard.Key key) {
            return key.label;
        }

        @Override
        public Float getFloatValue(Keyboard.Key key) {
            return null;
        }

        @Override
        public Integer getIntegerValue(Keyboard.Key key) {
            return null;
        }
    }

    /**
     * 默认的边距，四边均为0
     */
    public Insets defaultInsets() {
        // All four edges are zero; subclasses can override this method to give other margins.
        return new Insets(0, 0, 0, 0);
    }

    public static class Insets {

        int left;
        int top;
        int right;
        int bottom;

        public Insets(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

}
