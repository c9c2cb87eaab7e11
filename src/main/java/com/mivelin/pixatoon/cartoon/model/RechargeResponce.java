/*
 * Recharge reply with getters for ex and msg and no setters.
 */
package com.mivelin.pixatoon.cartoon.model;

public class RechargeResponce {

    private String ex;

    private String msg;

    public String getEx() {
        return ex;
    }

    public String getMsg() {
        return msg;
    }
}
