package cn.com.elsatro.cashiersdk.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
 * hidden EditText (the keyboards' focus target: the hide and done keys, or back) or anywhere else.
 */
public class KeyboardHelper {

    // Marks the keyboard view already added to an activity's content.
    private static final String KEYBOARD_TAG = "cn.com.elsatro.cashiersdk.keyboard.KeyboardHelper";

    private final Context context;
    private KeyboardWithSearchView keyboardLayout;
    // Set while the keyboard is being hidden, so a focus handed back to a bound field on the way
    // does not show it again.
    private static boolean hiding;

    public KeyboardHelper(Context context) {
        this.context = context;
    }

    /**
     * Keys of the keyboard edit the field through BaseKeyboard.onKey. The system keyboard no longer
     * shows for the field; the SDK keyboard shows when the field gets focus or is touched.
     */
    public void bind(final EditText editText, final BaseKeyboard keyboard) {
        keyboard.setEditText(editText);
        disableSystemKeyboard(editText);

        // Any focus listener set before keeps running.
        final View.OnFocusChangeListener previous = editText.getOnFocusChangeListener();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (previous != null) {
                    previous.onFocusChange(v, hasFocus);
                }
                if (hasFocus) {
                    show(editText, keyboard);
                } else {
                    scheduleHide();
                }
            }
        });

        // A touch on a field that kept its focus brings a hidden keyboard back; the first touch is
        // handled by the focus listener.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && editText.hasFocus()) {
                    show(editText, keyboard);
                }
                return false;
            }
        });

        // Back hides the keyboard first.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || !isShowing(keyboard)) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    keyboard.requestFocusOnTarget();
                }
                return true;
            }
        });

        if (editText.hasFocus()) {
            show(editText, keyboard);
        }
    }

    private void show(EditText editText, BaseKeyboard keyboard) {
        if (hiding) {
            return;
        }
        KeyboardWithSearchView layout = obtainKeyboardLayout();
        if (layout == null) {
            return;
        }
        keyboard.setFocusTarget(layout.getEditText());
        BaseKeyboardView keyboardView = layout.getBaseKeyboardView();
        if (keyboardView != null) {
            if (keyboardView.getKeyboard() != keyboard) {
                keyboardView.setKeyboard(keyboard);
            }
            keyboardView.setOnKeyboardActionListener(keyboard);
        }
        hideSystemKeyboard(editText);
        layout.setVisibility(View.VISIBLE);
        panelOf(layout).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the shared keyboard once the focus change in progress is over, unless by then the
     * field of the keyboard it shows has the focus again (focus moved between bound fields).
     */
    private void scheduleHide() {
        final KeyboardWithSearchView layout = keyboardLayout;
        if (layout == null || panelOf(layout).getVisibility() != View.VISIBLE) {
            return;
        }
        layout.post(new Runnable() {
            @Override
            public void run() {
                BaseKeyboardView keyboardView = layout.getBaseKeyboardView();
                if (keyboardView != null && keyboardView.getKeyboard() instanceof BaseKeyboard) {
                    EditText field = ((BaseKeyboard) keyboardView.getKeyboard()).getEditText();
                    if (field != null && field.hasFocus()) {
                        return;
                    }
                }
                hideLayout(layout);
            }
        });
    }

    private void hideLayout(KeyboardWithSearchView layout) {
        hiding = true;
        try {
            panelOf(layout).setVisibility(View.GONE);
        } finally {
            hiding = false;
        }
    }

    /**
     * The part that shows and hides: the keyboard's container, or the keyboard view alone when
     * the container holds the focus target too. The focus target stays visible, so it keeps the
     * focus while the keyboard is hidden.
     */
    private static View panelOf(KeyboardWithSearchView layout) {
        View container = layout.getKeyboadViewContainer();
        View focusTarget = layout.getEditText();
        if (container != null && !isInside(focusTarget, container)) {
            return container;
        }
        View keyboardView = layout.getBaseKeyboardView();
        return keyboardView != null ? keyboardView : layout;
    }

    private static boolean isInside(View view, View ancestor) {
        if (view == null) {
            return false;
        }
        View current = view;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return false;
    }

    private boolean isShowing(BaseKeyboard keyboard) {
        if (keyboardLayout == null || panelOf(keyboardLayout).getVisibility() != View.VISIBLE) {
            return false;
        }
        BaseKeyboardView keyboardView = keyboardLayout.getBaseKeyboardView();
        return keyboardView == null || keyboardView.getKeyboard() == keyboard;
    }

    /**
     * The keyboard view at the bottom of the activity's content, added the first time. Null when
     * the context is no activity.
     */
    private KeyboardWithSearchView obtainKeyboardLayout() {
        if (keyboardLayout != null && keyboardLayout.getParent() != null) {
            return keyboardLayout;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            return null;
        }
        View contentView = activity.findViewById(android.R.id.content);
        if (!(contentView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup content = (ViewGroup) contentView;
        View existing = content.findViewWithTag(KEYBOARD_TAG);
        if (existing instanceof KeyboardWithSearchView) {
            keyboardLayout = (KeyboardWithSearchView) existing;
            return keyboardLayout;
        }

        final KeyboardWithSearchView layout = new KeyboardWithSearchView(activity);
        layout.setTag(KEYBOARD_TAG);
        panelOf(layout).setVisibility(View.GONE);
        // Touches between the keys stay on the keyboard.
        layout.setClickable(true);
        if (layout.getRecyclerView() != null) {
            layout.getRecyclerView().setVisibility(View.GONE);
        }
        BaseKeyboardView keyboardView = layout.getBaseKeyboardView();
        if (keyboardView != null) {
            // Touching a key must not take the focus from the field it edits.
            keyboardView.setFocusable(false);
            keyboardView.setFocusableInTouchMode(false);
            keyboardView.setPreviewEnabled(false);
        }
        EditText focusTarget = layout.getEditText();
        if (focusTarget != null) {
            focusTarget.setVisibility(View.VISIBLE);
            focusTarget.setFocusable(true);
            focusTarget.setFocusableInTouchMode(true);
            disableSystemKeyboard(focusTarget);
            focusTarget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        hideSystemKeyboard(v);
                        scheduleHide();
                    }
                }
            });
        }

        if (content instanceof FrameLayout) {
            content.addView(layout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        } else {
            content.addView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        keyboardLayout = layout;
        return layout;
    }

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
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
