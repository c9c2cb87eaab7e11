package com.mivelin.pixatoon.cartoon.model;

/**
 * The balance reply: suces, the balance in enCrnt and instructions in msg; ex is set only on an
 * error.
 */
public class RemunerationResponce {

    private String ex;

    private String suces;

    private String enCrnt;

    private String msg;

    public String getEx() {
        return ex;
    }

    public String getSuces() {
        return suces;
    }

    public String getEnCrnt() {
        return enCrnt;
    }

    public String getMsg() {
        return msg;
    }
}
