/*
 * Body for the groups call, carrying only the uid from TaskRequest.
 */
package com.mivelin.pixatoon.cartoon.model;

public class GroupRequest extends TaskRequest {
}
