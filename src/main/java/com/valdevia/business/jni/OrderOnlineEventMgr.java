/*
 * Forwards three-string order events to the delegate given at construction; BasaltMain wraps the
 * caller's delegate in this class before handing it to native code.
 */
package com.valdevia.business.jni;

public class OrderOnlineEventMgr {
    private final IOrderEventMgr mOrderEventDelegate;

    public OrderOnlineEventMgr(IOrderEventMgr orderEventDelegate) {
        mOrderEventDelegate = orderEventDelegate;
    }

    public void postOrderEvent(String event0, String event1, String event2) {
       // Passes the three arguments on in order, with no checks.
       mOrderEventDelegate.postOrderEvent(event0, event1, event2 );
    }


    public interface IOrderEventMgr {
        void postOrderEvent(String param0, String param1, String param2);
    }

}
