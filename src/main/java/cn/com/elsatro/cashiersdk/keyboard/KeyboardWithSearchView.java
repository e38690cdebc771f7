/*
 * Composite view that inflates one layout holding a hidden EditText, a search RecyclerView and a
 * keyboard view inside its container, and hands these children to subclasses through protected
 * getters. Every constructor runs the same init, so the children are wired however the view is
 * created.
 */
package cn.com.elsatro.cashiersdk.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.elsatro.cashiersdk.R;

public class KeyboardWithSearchView extends LinearLayout {

    private Context context;
    // 隐藏键盘的EditText
    private EditText hideEditText;
    // 搜索列表的RecyclerView
    private RecyclerView recyclerView;
    // 键盘
    private BaseKeyboardView keyboardView;
    // Keyboard视图的容器
    private LinearLayout keyboardContainer;

    public KeyboardWithSearchView(Context context) {
        super(context);
        init(context);
    }

    public KeyboardWithSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardWithSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from Lollipop; the annotation
     * silences lint but does not guard older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyboardWithSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected BaseKeyboardView getBaseKeyboardView() {
        return keyboardView;
    }

    protected EditText getEditText() {
        return hideEditText;
    }

    protected LinearLayout getKeyboardViewContainer() {
        return keyboardContainer;
    }

    private void init(Context c) {
        this.context = c;

        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the newly added children; an id missing from the layout leaves its field null.
        View topView = LayoutInflater.from(c).inflate(R.layout.ch_layout_recycler_keyboard_view, this, true);
        hideEditText = topView.findViewById(R.id.hide_edittext);
        recyclerView = topView.findViewById(R.id.search_recycler_view);
        keyboardView = topView.findViewById(R.id.keyboard_view);
        keyboardContainer = topView.findViewById(R.id.keyboard_container);
    }

}
