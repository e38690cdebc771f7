package cn.com.elsatro.cashiersdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付密码输入框：一排格子，每输入一位数字，对应的格子显示一个圆点<br>
 * Pay password field: a row of boxes, one dot per typed digit. The digits live in an EditText that
 * fills the whole view under the boxes, with its text and cursor hidden, so a tap anywhere on the
 * boxes focuses it. Callers bind a keyboard to getEditText().
 */
public class PayPwdEditText extends FrameLayout {

    private static final String DOT = "\u25CF";

    private EditText editText;
    // 格子所在的容器
    private LinearLayout boxContainer;
    private TextView[] boxes = new TextView[0];

    private int pwdLength = 6;

    private OnTextChangeListener textChangeListener;
    private OnTextFinishListener textFinishListener;

    /**
     * Called after every change of the text, including clearText.
     */
    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    /**
     * Called once all the digits are in, after OnTextChangeListener for the same change.
     */
    public interface OnTextFinishListener {
        void onTextFinish(String text);
    }

    public PayPwdEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setPadding(0, 0, 0, 0);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setHighlightColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onPwdChanged(s.toString());
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The boxes are not clickable, so touches on them fall through to the EditText below.
        boxContainer = new LinearLayout(context);
        boxContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(boxContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置输入框的样式<br>
     * Sets the look of the field and the number of digits.
     *
     * @param bgRes             background of the whole row of boxes
     * @param length            number of digits (and boxes)
     * @param splitLineWidth    width in dp of the line between two boxes
     * @param splitLineColorRes colour of that line
     * @param pwdColorRes       colour of the dots
     * @param pwdSizeSp         size of the dots in sp
     */
    public void initStyle(@DrawableRes int bgRes, int length, float splitLineWidth,
                          @ColorRes int splitLineColorRes, @ColorRes int pwdColorRes, int pwdSizeSp) {
        Context context = getContext();
        int splitLineColor = ContextCompat.getColor(context, splitLineColorRes);
        int pwdColor = ContextCompat.getColor(context, pwdColorRes);
        pwdLength = length;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});

        boxContainer.removeAllViews();
        boxContainer.setBackgroundResource(bgRes);
        int lineWidth = Math.max(1, Math.round(splitLineWidth * getResources().getDisplayMetrics().density));

        boxes = new TextView[pwdLength];
        for (int i = 0; i < pwdLength; i++) {
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(splitLineColor);
                boxContainer.addView(line, new LinearLayout.LayoutParams(lineWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextColor(pwdColor);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdSizeSp);
            boxContainer.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            boxes[i] = box;
        }
    }

    private void onPwdChanged(String text) {
        showDots(text.length());
        if (textChangeListener != null) {
            textChangeListener.onTextChange(text);
        }
        if (text.length() == pwdLength && textFinishListener != null) {
            textFinishListener.onTextFinish(text);
        }
    }

    private void showDots(int count) {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setText(i < count ? DOT : "");
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.textFinishListener = listener;
    }

    /**
     * The EditText holding the digits; bind the keyboard to it.
     */
    public EditText getEditText() {
        return editText;
    }

    public String getPwdText() {
        return editText.getText().toString();
    }

    /**
     * Empties the field; the change listener is told with "".
     */
    public void clearText() {
        editText.setText("");
    }
}
