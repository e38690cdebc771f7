/*
 * Decimal-amount keyboard: isCustomKey edits the attached field for the point key and routes the
 * done key to doneListener or back to the target field.
 */
package cn.com.elsatro.cashiersdk.keyboard;

import android.content.Context;
import android.text.Editable;

import cn.com.elsatro.cashiersdk.R;

public class DecimalKeyboard extends BaseKeyboard {

    public static final int KEYBOARD_LAYOUT = R.xml.ch_simple_keyboard;

    public interface OnDoneListener
    {
        void onDone(CharSequence text);
    }

    /**
     * When null, the done key refocuses the target field instead of calling a listener.
     */
    public OnDoneListener doneListener;

    public DecimalKeyboard(Context context, int theme) {
        super(context,  theme);
    }

    /**
     * Returns true only for the point and done keys it handles itself; for '.', empty text with
     * cursor 0 becomes "0.", "12" with cursor 2 becomes "12.", and "1.5" is left unchanged.
     */
    @Override
    public boolean isCustomKey(int primaryCode) {
        Editable editable = getEditText().getText();
        int start = getEditText().getSelectionStart();
        if (primaryCode == '.') {
            // only one decimal point is allowed; at the start it gets a leading zero
            if (!editable.toString().contains(".")){
                if (start > 0) {
                    editable.insert(start, Character.toString((char) primaryCode));
                }else{
                    editable.insert(start, "0" + Character.toString((char) primaryCode));
                }
            }
            return true;
        }else if(primaryCode == getResInteger(R.integer.action_done)){
            if(doneListener != null) {
                // Passes the live Editable itself rather than a copy of its text.
                doneListener.onDone(editable);
            }else{
                requestFocusOnTarget();
            }
            return true;
        }else {
            return false;
        }
    }
}
