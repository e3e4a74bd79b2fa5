package com.alipay.face.api;

/**
 * Stand-in for the face SDK's verification response: a code and a reason.
 */
public class ZIMResponse {
    public int code;
    public String reason;
}
