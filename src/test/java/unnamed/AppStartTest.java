/*
 * Checks that loading the config queues exactly one order check after the app starts or after
 * resetOrderCheck, and none for later loads. Each log line under the serverkey tag counts as one
 * check. Two loads after a second reset raise the count from 1 to 2, so each reset allows one more
 * check.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static int orderChecks() {
        return ShadowLog.getLogsForTag("serverkey").size();
    }

    private static void awaitOrderChecks(int expected) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, until the count reaches the expected
        // value.
        for (int i = 0; i < 100 && orderChecks() < expected; i++) {
            Thread.sleep(20);
        }
        // The extra wait lets a surplus check show up, so the equality below also catches one
        // check too many, not just too few.
        Thread.sleep(100);
        assertEquals(expected, orderChecks());
    }

    @Test
    public void firstConfigReadyAfterStartOrResetQueuesOneOrderCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        BaseApplication baseApplication = (BaseApplication) app;
        // Other tests in this JVM may have started the check already: start over from a reset.
        baseApplication.resetOrderCheck();
        ConfigManager.INSTANCE.load(app);
        awaitOrderChecks(1);

        ConfigManager.INSTANCE.load(app);
        awaitOrderChecks(1);

        baseApplication.resetOrderCheck();
        ConfigManager.INSTANCE.load(app);
        ConfigManager.INSTANCE.load(app);
        awaitOrderChecks(2);
    }
}
