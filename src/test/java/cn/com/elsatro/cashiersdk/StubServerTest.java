package cn.com.elsatro.cashiersdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.elsatro.cashiersdk.data.repository.PayCardRepository;
import cn.com.elsatro.cashiersdk.data.repository.PayRemoteSource;
import cn.com.elsatro.cashiersdk.http.CashierContext;
import cn.com.elsatro.cashiersdk.wxapi.WxPayRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.OkHttpClient;
import stubserver.CashierServer;

/**
 * Runs each test against a fresh server stand-in on the SDK's shipped base URL and plays the
 * Android system's part: it starts the activities the SDK asks for and delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    protected CashierServer server;
    protected final List<String> hostResults = new ArrayList<>();
    protected final AppInterface host = new AppInterface() {
        @Override
        public void getPayResult(String result) {
            hostResults.add(result);
        }
    };

    @Before
    public void startServer() throws Exception {
        for (Class<?> singleton : new Class<?>[]{PayCardRepository.class, PayRemoteSource.class,
                WxPayRegistry.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        PayResultManager.getInstance().clearAppInterface();
        controllers.clear();
        server = new CashierServer("stubs/server/data.json");
        server.start(18090);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, as the network replies come in. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    public static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the activity that {@code from} asked for, then creates and shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(from).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        assertNotNull(intent[0].getComponent());
        Class<T> type = (Class<T>) Class.forName(intent[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent[0]).setup();
        controllers.put(controller.get(), controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** The activity that {@link #next} made, as the system's controller drives it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) controllers.get(activity);
    }

    /** Waits until no request is in flight, then runs what their replies posted. */
    public static void waitForReplies() throws Exception {
        final OkHttpClient client = new CashierContext().getHttpClient();
        waitUntil(() -> client.dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void deliverResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
