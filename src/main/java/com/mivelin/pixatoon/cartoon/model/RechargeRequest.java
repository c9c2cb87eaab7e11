package com.mivelin.pixatoon.cartoon.model;

/**
 * The recharge request body: uid and the amount entered.
 */
public class RechargeRequest {

    private String uid;

    private String enamt;

    public void setuId(String uid) {
        this.uid = uid;
    }

    public void setEnamt(String enamt) {
        this.enamt = enamt;
    }
}
