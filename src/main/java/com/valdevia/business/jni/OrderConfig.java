/*
 * Holds the two managers passed to native init. The constructor is private, so a config can only
 * be made through Builder, and the getters return Object.
 */
package com.valdevia.business.jni;

public class OrderConfig {
    private OrderDataManager mOrderDataMgr;
    private OrderOnlineEventMgr mOrderOnlineEventMgr;

    /**
     * Callers must cast the result to OrderDataManager; it is null if the builder never set it.
     */
    public Object getOrderDataMgr() {
        return mOrderDataMgr;
    }

    public Object getOrderOnlineEventMgr() {
        return mOrderOnlineEventMgr;
    }

    private OrderConfig() {
    }

    /**
     * Fields never set stay null in the built config. build copies the current references, so the
     * builder can be reused.
     */
    public static class Builder {
        private OrderDataManager mOrderDataMgr;
        private OrderOnlineEventMgr mOrderOnlineEventMgr;

        public OrderConfig build() {
            // Every build call yields a new config object.
            OrderConfig orderConfig = new OrderConfig();
            orderConfig.mOrderDataMgr = mOrderDataMgr;
            orderConfig.mOrderOnlineEventMgr = mOrderOnlineEventMgr;
            return orderConfig;
        }

        /**
         * The setters return the builder so calls can chain, as BasaltMain.init does.
         */
        public OrderConfig.Builder setOrderDataMgr(OrderDataManager orderDataMgr) {
            this.mOrderDataMgr = orderDataMgr;
            return this;
        }

        public OrderConfig.Builder setOrderOnlineEventMgr(OrderOnlineEventMgr orderOnlineEventMgr) {
            this.mOrderOnlineEventMgr = orderOnlineEventMgr;
            return this;
        }
    }

}
