package com.alipay.face.api;

import android.content.Context;

/**
 * Stand-in for the face SDK's facade factory.
 */
public class ZIMFacadeBuilder {
    public static ZIMFacade create(Context context) {
        return new ZIMFacade();
    }
}
