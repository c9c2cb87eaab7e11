/*
 * Team screen: FragmentScreen titled Team around a new GroupFragment.
 */
package com.mivelin.pixatoon.cartoon.activity

import com.mivelin.pixatoon.fragment.GroupFragment

/**
 * Hosts GroupFragment (my team).
 */
class GroupActivity : FragmentScreen("Team") {
    override fun createFragment() = GroupFragment()
}
