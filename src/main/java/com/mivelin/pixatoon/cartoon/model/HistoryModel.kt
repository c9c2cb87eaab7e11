package com.mivelin.pixatoon.cartoon.model

/**
 * One bonus task row from the task list.
 */
class HistoryModel {
    var adsTask: String? = null
    var levelNo: String? = null
    var seconds: String? = null
    var taskOn: String? = null
    var taskName: String? = null
    var url: String? = null
    var isDone: String? = null
    var adsType: String? = null
    var taskString: String? = null
    var isPerform: String? = null
}
