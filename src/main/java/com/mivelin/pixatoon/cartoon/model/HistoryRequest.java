/*
 * Body for the history call, carrying only the uid from TaskRequest.
 */
package com.mivelin.pixatoon.cartoon.model;

public class HistoryRequest extends TaskRequest {
}
