package cn.com.elsatro.cashiersdk.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * 把SDK的数字键盘绑定到输入框上，代替系统键盘<br>
 * Binds the SDK's keyboard to an EditText in place of the system one. The keyboard is a
 * KeyboardWithSearchView laid over the bottom of the activity's content; every helper of one
 * activity shares it. It shows while a bound field has focus and hides when the focus moves to its
 * hidden EditText (the keyboards' focus target: the hide and done keys) or anywhere else.
 */
public class KeyboardHelper {

    // Marks the keyboard view already added to an activity's content.
    private static final String KEYBOARD_TAG = "cn.com.elsatro.cashiersdk.keyboard.KeyboardHelper";

    private final Context context;
    private KeyboardWithSearchView keyboardLayout;

    public KeyboardHelper(Context context) {
        this.context = context;
    }

    /**
     * Keys of the keyboard edit the field through BaseKeyboard.onKey. The system keyboard no longer
     * shows for the field; the SDK keyboard shows while the field has focus.
     */
    public void bind(final EditText editText, final BaseKeyboard keyboard) {
        keyboard.setEditText(editText);
        disableSystemKeyboard(editText);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    show(editText, keyboard);
                } else {
                    scheduleHide();
                }
            }
        });
        if (editText.hasFocus()) {
            show(editText, keyboard);
        }
    }

    private void show(EditText editText, BaseKeyboard keyboard) {
        KeyboardWithSearchView layout = obtainKeyboardLayout();
        if (layout == null) {
            return;
        }
        keyboard.setFocusTarget(layout.getEditText());
        BaseKeyboardView keyboardView = layout.getBaseKeyboardView();
        if (keyboardView.getKeyboard() != keyboard) {
            keyboardView.setKeyboard(keyboard);
        }
        keyboardView.setOnKeyboardActionListener(keyboard);
        hideSystemKeyboard(editText);
        layout.getKeyboardViewContainer().setVisibility(View.VISIBLE);
    }

    /**
     * Hides the shared keyboard once the focus change in progress is over, unless by then the
     * field of the keyboard it shows has the focus again (focus moved between bound fields, or a
     * page was added with its field focused).
     */
    private void scheduleHide() {
        final KeyboardWithSearchView layout = keyboardLayout;
        if (layout == null) {
            return;
        }
        layout.post(new Runnable() {
            @Override
            public void run() {
                EditText field = ((BaseKeyboard) layout.getBaseKeyboardView().getKeyboard()).getEditText();
                if (!field.hasFocus()) {
                    layout.getKeyboardViewContainer().setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The keyboard view at the bottom of the activity's content, added the first time. Null when
     * the context is no activity.
     */
    private KeyboardWithSearchView obtainKeyboardLayout() {
        if (keyboardLayout != null) {
            return keyboardLayout;
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        FrameLayout content = ((Activity) context).findViewById(android.R.id.content);
        View existing = content.findViewWithTag(KEYBOARD_TAG);
        if (existing != null) {
            keyboardLayout = (KeyboardWithSearchView) existing;
            return keyboardLayout;
        }

        KeyboardWithSearchView layout = new KeyboardWithSearchView(context);
        layout.setTag(KEYBOARD_TAG);
        layout.getKeyboardViewContainer().setVisibility(View.GONE);
        // Touches between the keys stay on the keyboard.
        layout.setClickable(true);
        layout.getRecyclerView().setVisibility(View.GONE);
        BaseKeyboardView keyboardView = layout.getBaseKeyboardView();
        // Touching a key must not take the focus from the field it edits.
        keyboardView.setFocusable(false);
        keyboardView.setPreviewEnabled(false);
        disableSystemKeyboard(layout.getEditText());

        content.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        keyboardLayout = layout;
        return layout;
    }

    private void hideSystemKeyboard(View view) {
        if (view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Keeps the system keyboard from showing when the field gets focus, while the field still
     * shows its cursor and takes the focus.
     */
    private static void disableSystemKeyboard(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
            return;
        }
        // Before Lollipop the same switch is hidden under one of these names.
        for (String name : new String[]{"setShowSoftInputOnFocus", "setSoftInputShownOnFocus"}) {
            try {
                Method method = EditText.class.getMethod(name, boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
                return;
            } catch (Exception e) {
                // try the next name
            }
        }
    }
}
