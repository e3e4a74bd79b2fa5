/*
 * Starts the native order check once after the configuration is ready. registerOrderCheck adds a
 * ConfigManager listener. On config-ready the listener sets a volatile flag and runs
 * serverkey.orderCheckV1 on the app executor. resetOrderCheck clears the flag, so a later
 * config-ready can start the check again.
 */
package com.valdevia.bizOrder;

import com.autonavi.server.aos.serverkey;
import com.valdevia.app.MapApplication;

import unnamed.BaseApplication;
import unnamed.ConfigManager;

public class BizOrderApplication extends BaseApplication {
    public static volatile boolean orderCheckStarted = false;

    @Override
    public void resetOrderCheck() {
        super.resetOrderCheck();
        orderCheckStarted = false;
    }

    @Override
    public void registerOrderCheck() {
        ConfigManager.INSTANCE.addListener(new ConfigManager.ConfigListener() {
            @Override
            public void onConfigReady() {
                // Later notifications return here while the flag stays set.
                if (orderCheckStarted) {
                    return;
                }

                orderCheckStarted = true;
                // The check runs on the shared executor, not on the thread that delivered the
                // notification.
                MapApplication.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        serverkey.orderCheckV1();
                    }
                });
            }
        });
    }
}
