package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.valdevia.business.jni.BasaltMain;
import com.valdevia.business.jni.IThread;
import com.valdevia.business.jni.NativeHandlerFactory;
import com.valdevia.business.jni.OrderDataManager;
import com.valdevia.business.jni.OrderOnlineEventMgr;
import com.valdevia.business.jni.SvgConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;
import unnamed.NetClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start. Robolectric, the Android host here, boots the app from the manifest; this class
 * starts the backend stand-in on this machine, points the app at it, and plays the JS runtime and
 * the app's callers: it calls what they call and prints each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer();
        System.setProperty(NetClient.SERVER_PROPERTY, server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            runJni();
        } finally {
            server.stop();
        }
    }

    private static void idleMain(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The native order library, with the delegates the app's caller hands in. */
    static void runJni() throws InterruptedException {
        BasaltMain.init(new OrderDataManager.IOrderDataMgr() {
            @Override
            public String getOrderData() {
                return "order-42";
            }
        }, new OrderOnlineEventMgr.IOrderEventMgr() {
            @Override
            public void postOrderEvent(String param0, String param1, String param2) {
                System.out.println("jni postOrderEvent(" + param0 + ", " + param1 + ", " + param2 + ")");
            }
        });
        NativeHandlerFactory factory = new NativeHandlerFactory();
        ((IThread) factory.createUiHandler()).post(1, 100);
        ((IThread) factory.createThreadHandler()).post(2, 50);
        ((IThread) factory.createThreadHandler()).post(3, 0);
        idleMain(100);
        Thread.sleep(300);
        byte[] svg = "<svg/>".getBytes();
        Bitmap bitmap = SvgConvert.convertSvg(svg, svg.length, Color.BLUE);
        System.out.println("jni convertSvg: " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + " #" + Integer.toHexString(bitmap.getPixel(0, 0)));
    }
}
