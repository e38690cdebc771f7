/*
 * Exercises SetPayPwdActivity with real touch events. tap focuses a PayPwdEditText and requires
 * the SDK keyboard to appear, press touches the centre of the key with a given first code, and
 * type presses one key per character. goNext moves to the confirm page and confirm presses its
 * sure button. Both idle the main looper, so fragment changes and presenter replies run before the
 * test reads the back stack.
 */
package cn.com.elsatro.cashiersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.com.elsatro.cashiersdk.ui.paypwd.SetPayPwdActivity;
import cn.com.elsatro.cashiersdk.widget.PayPwdEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetPayPwdTest {

    private SetPayPwdActivity activity;

    @Test
    public void passwordIsTypedTwiceOnTheSdkKeyboard() {
        activity = Robolectric.buildActivity(SetPayPwdActivity.class,
                new Intent().putExtra("uid", "u1")).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        PayPwdEditText first = activity.findViewById(R.id.pay_pwd_edt);
        Button next = activity.findViewById(R.id.btn_next_step);

        tap(first);
        View keyboard = activity.findViewById(R.id.keyboard_container);
        // Next is enabled only at six digits. Delete drops the last digit, leaving "12345", and
        // disables it again.
        type("12345");
        assertFalse(next.isEnabled());
        type("6");
        assertTrue(next.isEnabled());
        press(Keyboard.KEYCODE_DELETE);
        assertEquals("12345", first.getPwdText());
        assertFalse(next.isEnabled());
        type("6");
        // The hide key sets the SDK keyboard container to GONE, and the system soft input must
        // stay hidden as well.
        press(activity.getResources().getInteger(R.integer.hide_keyboard));
        assertEquals(View.GONE, keyboard.getVisibility());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // a different second entry: back to the first page, emptied (a double tap opens it once)
        next.performClick();
        PayPwdEditText second = goNext(next);
        tap(second);
        type("123465");
        // A back stack count of 0, the cleared first entry and the disabled next button together
        // show the reset to the first page.
        confirm();
        assertEquals(0, fragments.getBackStackEntryCount());
        assertEquals("密码不一致，请重新输入。", ShadowToast.getTextOfLatestToast());
        assertEquals("", first.getPwdText());
        assertFalse(next.isEnabled());

        // an equal one opens the success page without a toast, and its button closes the screen
        tap(first);
        type("123456");
        second = goNext(next);
        tap(second);
        type("123456");
        confirm();
        assertEquals(2, fragments.getBackStackEntryCount());
        // The one toast shown so far is the mismatch toast, so a match shows none. A back stack of
        // 2 is the confirm page plus the success page.
        assertEquals(1, ShadowToast.shownToastCount());
        View success = fragments.findFragmentById(R.id.content_frame).getView();
        success.findViewById(R.id.btn_complete).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theConfirmPageTakesAnEntryAfterTheScreenIsRecreated() {
        ActivityController<SetPayPwdActivity> controller = Robolectric.buildActivity(SetPayPwdActivity.class,
                new Intent().putExtra("uid", "u1")).setup();
        activity = controller.get();
        tap((PayPwdEditText) activity.findViewById(R.id.pay_pwd_edt));
        type("123456");
        goNext((Button) activity.findViewById(R.id.btn_next_step));

        // recreate rebuilds the activity. The confirm page returns from the restored back stack,
        // and the entry is typed again on the new page.
        activity = controller.recreate().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertEquals(1, fragments.getBackStackEntryCount());
        tap((PayPwdEditText) fragments.findFragmentById(R.id.content_frame).getView().findViewById(R.id.pay_pwd_edt));
        type("123456");
        confirm();
        // the presenter answered: the entry from before the recreation is gone, so it goes back
        assertEquals(0, fragments.getBackStackEntryCount());
    }

    private PayPwdEditText goNext(Button next) {
        next.performClick();
        // Advances the main looper by 200 ms so that work posted with a delay up to that long runs
        // before the page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_sure).getVisibility());
        return page.findViewById(R.id.pay_pwd_edt);
    }

    private void confirm() {
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        Button sure = page.findViewById(R.id.btn_sure);
        assertTrue(sure.isEnabled());
        sure.performClick();
        // Lets the presenter's answer and any fragment change finish before the caller checks the
        // back stack or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(PayPwdEditText field) {
        // Touches the centre of the field. Its inner EditText must take focus, and the SDK
        // keyboard container must become visible.
        touch(field, field.getWidth() / 2f, field.getHeight() / 2f);
        assertTrue(field.getEditText().hasFocus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_container).getVisibility());
    }

    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            press(c);
        }
    }

    /** Taps the centre of the key with that code on the keyboard view. */
    private void press(int code) {
        KeyboardView view = activity.findViewById(R.id.keyboard_view);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Only each key's first code is compared. Digits arrive as chars, so '1' matches code
            // 49.
            if (key.codes[0] == code) {
                // Key positions are relative to the keyboard's content area, so the view's padding
                // is added.
                touch(view, view.getPaddingLeft() + key.x + key.width / 2f,
                        view.getPaddingTop() + key.y + key.height / 2f);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private void touch(View view, float x, float y) {
        // Idles before touching so that pending layout gives real sizes. Idles after, because a
        // view posts its click on the up event.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event is stamped 50 ms after the down event, well within the long-press timeout,
        // so it counts as a tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
