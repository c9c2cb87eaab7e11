package com.mivelin.pixatoon.cartoon.model

/**
 * The team reply: users who registered with my code; ex is set only on an error.
 */
class GroupResponce {
    internal var ex: String? = null
    internal var childs: List<Childs>? = null

    class Childs {
        var name: String? = null
        var mobile: String? = null
    }
}
