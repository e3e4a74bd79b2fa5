/*
 * Sends order-data requests on to an injected delegate and tests by name whether a class can be
 * loaded.
 */
package com.valdevia.business.jni;

public class OrderDataManager {
    private final IOrderDataMgr mOrderDataDelegate;

    public OrderDataManager(IOrderDataMgr orderDataDelegate) {
        mOrderDataDelegate = orderDataDelegate;
    }

    public String getOrderData() {
        // Calls the delegate directly; a null delegate given at construction fails here with
        // NullPointerException.
        return mOrderDataDelegate.getOrderData();
    }

    public boolean isValid(String classpath) {
        try {
            // Class.forName also initializes the class; any Throwable, whether a missing class or
            // a failing static initializer, gives false.
            Class.forName(classpath);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public interface IOrderDataMgr {
        /**
         * 获取订单数据
         */
        String getOrderData();
    }
}
