package com.mivelin.pixatoon.cartoon.model

/**
 * The notifications reply; ex is set only on an error.
 */
class NotiResponce {
    var ex: String? = null
    var notificationlists: List<Notification>? = null

    class Notification {
        var title: String? = null
        var message: String? = null
    }
}
