/*
 * Builds the loading dialog used while requests run: its spinner animation starts at once and
 * stops when the dialog is dismissed.
 */
package cn.com.elsatro.cashiersdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.elsatro.cashiersdk.R;

public class LoadingDialogs {
    public static Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.ch_progress_dialog, null);// 得到加载view
        View imageView = v.findViewById(R.id.giv_progress_anim);

        // The progress view's background must be an AnimationDrawable, or the cast throws.
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();


        Dialog dialog = new Dialog(context, R.style.LoadingDialog);// 创建自定义样式dialog
        // Back-key cancel also dismisses the dialog, which is why callers check isShowing before
        // dismissing.
        dialog.setCancelable(true);// 可以用“返回键”取消
        dialog.setCanceledOnTouchOutside(false);
        // Stops the animation however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animationDrawable.stop();
            }
        });
        // Only the pay_dialog view, filling the dialog, becomes its content.
        dialog.setContentView(v.findViewById(R.id.pay_dialog), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return dialog;
    }
}
