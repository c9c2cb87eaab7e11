package com.mivelin.pixatoon.cartoon.activity

import com.mivelin.pixatoon.fragment.HistoryFragment

/**
 * Hosts HistoryFragment (my recharge history).
 */
class HistoryActivity : FragmentScreen("History") {
    override fun createFragment() = HistoryFragment()
}
