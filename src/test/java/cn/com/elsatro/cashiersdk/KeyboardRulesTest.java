/*
 * Checks how DecimalKeyboard edits a focused EditText: each test sets the text and selection,
 * sends one key code to onKey, and reads back the text and caret. The setup builds a Robolectric
 * activity, makes the field its content view and focuses it before binding the keyboard, so every
 * key acts on that field.
 */
package cn.com.elsatro.cashiersdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.widget.EditText;

import cn.com.elsatro.cashiersdk.keyboard.DecimalKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardRulesTest {

    private EditText field;
    private DecimalKeyboard keyboard;

    @Before
    public void focusedField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        keyboard = new DecimalKeyboard(activity, DecimalKeyboard.KEYBOARD_LAYOUT);
        keyboard.setEditText(field);
    }

    /**
     * Resets the text and selection before each key so that every call starts from a known state.
     * The code is passed both as the primary code and as the only entry of the codes array.
     */
    private void edit(String text, int start, int end, int code) {
        field.setText(text);
        field.setSelection(start, end);
        keyboard.onKey(code, new int[]{code});
    }

    @Test
    public void keyReplacesTheSelectionAndDeleteStopsAtTheStart() {
        // Selection 1..3 covers "23", so typing 9 gives "1" + "9" + "4" = "194", with the caret
        // after the 9 at index 2.
        edit("1234", 1, 3, '9');
        assertEquals("194", field.getText().toString());
        assertEquals(2, field.getSelectionStart());
        // With the caret at 1, delete removes the character before it. At 0 there is nothing
        // before the caret, so the text stays "12".
        edit("12", 1, 1, Keyboard.KEYCODE_DELETE);
        assertEquals("2", field.getText().toString());
        edit("12", 0, 0, Keyboard.KEYCODE_DELETE);
        assertEquals("12", field.getText().toString());
    }

    @Test
    public void deleteRemovesOnlyTheSelectionAndHideKeepsIt() {
        edit("1234", 1, 3, Keyboard.KEYCODE_DELETE);
        assertEquals("14", field.getText().toString());
        // The hide key's code is read from the R.integer.hide_keyboard resource. Pressing it must
        // leave a selected range untouched.
        edit("1234", 1, 3, field.getResources().getInteger(R.integer.hide_keyboard));
        assertEquals("1234", field.getText().toString());
    }

    @Test
    public void onlyOneDecimalPoint() {
        edit("12", 2, 2, '.');
        assertEquals("12.", field.getText().toString());
        // "12" takes a first point, but "1.2" already holds one, so a second point is dropped.
        edit("1.2", 3, 3, '.');
        assertEquals("1.2", field.getText().toString());
    }
}
