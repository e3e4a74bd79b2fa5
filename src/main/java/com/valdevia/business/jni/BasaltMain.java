/*
 * Loads the "basalt" native library and gives the order module its Java delegates. init wraps the
 * two delegates in managers, packs them into an OrderConfig and passes it to nativeOrderInit.
 * initInPushProcess only loads the library.
 */
package com.valdevia.business.jni;

public class BasaltMain {
    public static void init (OrderDataManager.IOrderDataMgr orderDataDelegate, OrderOnlineEventMgr.IOrderEventMgr orderEventDelegate){
        // There is no guard here, so a load failure reaches the caller, unlike in
        // initInPushProcess.
        System.loadLibrary("basalt");
        AppServer.nativeOrderInit(new OrderConfig.Builder()
                .setOrderDataMgr(new OrderDataManager(orderDataDelegate))
                .setOrderOnlineEventMgr(new OrderOnlineEventMgr(orderEventDelegate))
                .build());
    }

    public static void initInPushProcess() {
        try {
            System.loadLibrary("basalt");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
