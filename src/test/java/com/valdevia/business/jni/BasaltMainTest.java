/*
 * Robolectric tests of the Java side of the native order library. BasaltMain.init installs an
 * order-data delegate and an event delegate before each test. The tests check four things: UI
 * handler posts reach the event delegate on the main thread once their delay has passed; thread
 * handler posts share one worker thread and run in delay order; OrderDataManager passes on the
 * delegate's data and reports which classes are valid; and SvgConvert fills its bitmap with the
 * given colour.
 */
package com.valdevia.business.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasaltMainTest {
    /**
     * Filled by the event delegate as "param0 param1 param2"; the tests expect posts to arrive as
     * "nativePost <ptr> <thread name>".
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Taken on the test thread, which is the main looper's thread, so each event's thread name can
     * be compared with it.
     */
    private final String main = Thread.currentThread().getName();
    private final OrderDataManager.IOrderDataMgr data = new OrderDataManager.IOrderDataMgr() {
        @Override
        public String getOrderData() {
            return "order-1";
        }
    };

    @Before
    public void init() {
        BasaltMain.init(data, new OrderOnlineEventMgr.IOrderEventMgr() {
            @Override
            public void postOrderEvent(String param0, String param1, String param2) {
                events.add(param0 + " " + param1 + " " + param2);
            }
        });
    }

    @Test
    public void initHandsEventDelegateToNativeAndUiPostsRunOnMainAfterDelay() {
        IThread ui = (IThread) new NativeHandlerFactory().createUiHandler();
        ui.post(1, 100);
        ui.post(2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Post 2 has delay 0 and runs on the first idle; post 1 has 100 ms and stays queued until
        // the clock moves on by 100 ms.
        assertEquals("nativePost 2 " + main, events.poll());
        assertNull(events.poll());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("nativePost 1 " + main, events.poll());
    }

    @Test
    public void threadPostsRunInDelayOrderOnOneSharedWorker() throws Exception {
        NativeHandlerFactory factory = new NativeHandlerFactory();
        ((IThread) factory.createThreadHandler()).post(3, 300);
        ((IThread) factory.createThreadHandler()).post(4, 150);
        ((IThread) factory.createThreadHandler()).post(5, 0);
        String worker = null;
        // The posts had delays of 300, 150 and 0 ms, so they must arrive as 5, 4, 3, each within 5
        // seconds, all on the same thread and never on main.
        for (long ptr = 5; ptr >= 3; ptr--) {
            String[] event = events.poll(5, TimeUnit.SECONDS).split(" ", 3);
            assertEquals("nativePost " + ptr, event[0] + " " + event[1]);
            assertNotEquals(main, event[2]);
            assertTrue(worker == null || worker.equals(event[2]));
            worker = event[2];
        }
    }

    @Test
    public void dataManagerGivesDelegateDataAndValidIsTrueOnlyForLoadableClass() {
        OrderDataManager manager = new OrderDataManager(data);
        assertEquals("order-1", manager.getOrderData());
        assertTrue(manager.isValid(BasaltMain.class.getName()));
        assertFalse(manager.isValid("com.valdevia.Missing"));
        // Broken exists but throws while its static initializer runs, so a class counts as valid
        // only if it also initialises.
        assertFalse(manager.isValid(Broken.class.getName()));
    }

    @Test
    public void convertSvgReturnsNativeBitmapOfColour() {
        BasaltMain.initInPushProcess();
        byte[] svg = "<svg/>".getBytes();
        Bitmap bitmap = SvgConvert.convertSvg(svg, svg.length, Color.RED);
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
    }

    /** A class whose loading fails in its initializer. */
    static class Broken {
        static {
            // The throw is wrapped in if (true) because Java rejects a static initializer that
            // cannot complete normally.
            if (true) {
                throw new IllegalStateException("broken");
            }
        }
    }
}
