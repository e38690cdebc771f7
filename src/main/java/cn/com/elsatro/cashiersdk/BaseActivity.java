/*
 * Base for the SDK's screens: it runs ActivityHelper.init before the framework's onCreate and
 * passes the close code 9999 back up the chain of screens.
 */
package cn.com.elsatro.cashiersdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.com.elsatro.cashiersdk.util.ActivityHelper;
import cn.com.elsatro.cashiersdk.util.Logger;

public class BaseActivity extends AppCompatActivity {

    /**
     * onCreate: ActivityHelper.init(this).
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so it acts before the framework restores any saved state.
        ActivityHelper.init(this);
        super.onCreate(savedInstanceState);

        Logger.info("BaseActivity", getLocalClassName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that finished with 9999 closes this screen too and hands 9999 on, so the close
        // walks back through every BaseActivity started for a result; other codes take the normal
        // path.
        if (resultCode == 9999) {
            //把关闭结果继续传给上一个页面，并关闭当前页面
            setResult(9999);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
