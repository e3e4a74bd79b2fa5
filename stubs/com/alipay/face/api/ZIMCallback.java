package com.alipay.face.api;

/**
 * Stand-in for the face SDK's verification callback.
 */
public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
