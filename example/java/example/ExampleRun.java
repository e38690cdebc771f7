/*
 * Drives HostActivity under Robolectric and saves a PNG of each SDK screen it reaches, under
 * target/example. It takes the cashier screen, waits until its channel list has rows, saves it,
 * backs out and prints the host's pay result. It then does the same for the card list once that
 * list's adapter has items. Native graphics mode lets View.draw produce real pixels in the saved
 * images.
 */
package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.com.elsatro.cashiersdk.R;
import cn.com.elsatro.cashiersdk.StubServerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the example host under Robolectric against the server stand-in started by the README's
 * command: the runner plays the Android system, starting the screens the SDK asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void payThenManageCards() throws Exception {
        final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final Activity cashier = StubServerTest.next(host);
        StubServerTest.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The container gets one child per channel row, so a count above zero means the
                // list has been built.
                return ((ViewGroup) cashier.findViewById(R.id.pay_channel_container)).getChildCount() > 0;
            }
        });
        save(cashier, "cashier.png");
        cashier.onBackPressed();
        // Null if the host's getPayResult callback has not run by this point.
        System.out.println(host.payResult);

        // The card list screen, opened by manageCard inside HostActivity's pay-result callback.
        final Activity cards = StubServerTest.next(host);
        StubServerTest.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = cards.findViewById(R.id.rv_pay_card_list);
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        save(cards, "cards.png");
    }

    /**
     * Draws the whole window at its laid-out size; a zero width or height makes createBitmap
     * throw.
     */
    private static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/example");
        // The mkdirs result is ignored, so an existing directory is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name).getPath());
    }
}
