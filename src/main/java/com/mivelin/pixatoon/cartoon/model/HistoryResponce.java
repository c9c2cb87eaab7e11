/*
 * Holds the history reply; only the list has a setter, and ex and each request's amount, status
 * and date expose getters only.
 */
package com.mivelin.pixatoon.cartoon.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The history reply: my recharge requests; ex is set only on an error.
 */
public class HistoryResponce {

    private String ex;

    /**
     * Starts as an empty list, so the getter gives an empty list, not null, until setWdAppealLists
     * replaces it.
     */
    private List<WdAppealList> wdAppealLists = new ArrayList<>();

    public String getEx() {
        return ex;
    }

    public List<WdAppealList> getWdAppealLists() {
        return wdAppealLists;
    }

    public void setWdAppealLists(List<WdAppealList> wdAppealLists) {
        this.wdAppealLists = wdAppealLists;
    }

    public static class WdAppealList {

        private String amount;

        private String status;

        private String date;

        public String getAmount() {
            return amount;
        }

        public String getStatus() {
            return status;
        }

        public String getDate() {
            return date;
        }
    }
}
