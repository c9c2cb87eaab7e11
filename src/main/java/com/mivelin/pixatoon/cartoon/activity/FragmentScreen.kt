/*
 * Base for single-fragment screens: the subclass supplies the fragment and the title text, and
 * leaving by back or the back arrow always opens NotificationAct and ends this screen.
 */
package com.mivelin.pixatoon.cartoon.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.photoseff.effects.R

/**
 * Hosts one fragment in flContent under a bar with the screen's title. Back leads to NotificationAct.
 */
abstract class FragmentScreen(private val screenTitle: String) : AppCompatActivity() {
    protected abstract fun createFragment(): Fragment

    override fun onBackPressed() {
        openNotifications()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.content_custum_drawer)
        findViewById<TextView>(R.id.tv_name).text = screenTitle
        // replace rather than add, so after recreation the restored fragment is swapped out
        // instead of left under a new one.
        supportFragmentManager.beginTransaction().replace(R.id.flContent, createFragment()).commit()
        findViewById<View>(R.id.img_back).setOnClickListener { openNotifications() }
    }

    private fun openNotifications() {
        startActivity(Intent(this, NotificationAct::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Finishing keeps this screen off the back stack under the notifications screen.
        finish()
    }
}
