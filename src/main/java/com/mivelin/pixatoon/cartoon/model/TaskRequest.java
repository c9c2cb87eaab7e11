package com.mivelin.pixatoon.cartoon.model;

/**
 * A request body holding just the user's uid.
 */
public class TaskRequest {

    private String uid;

    public void setuid(String uid) {
        this.uid = uid;
    }
}
