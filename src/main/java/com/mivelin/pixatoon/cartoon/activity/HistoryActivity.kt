package com.mivelin.pixatoon.cartoon.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mivelin.pixatoon.fragment.HistoryFragment
import com.photoseff.effects.R

/**
 * Hosts HistoryFragment (my recharge history) in flContent. Back leads to NotificationAct.
 */
class HistoryActivity : AppCompatActivity() {
    override fun onBackPressed() {
        openNotifications()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.content_custum_drawer)
        findViewById<TextView>(R.id.tv_name).text = "History"
        supportFragmentManager.beginTransaction().replace(R.id.flContent, HistoryFragment()).commit()
        findViewById<View>(R.id.img_back).setOnClickListener { openNotifications() }
    }

    private fun openNotifications() {
        startActivity(Intent(this, NotificationAct::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }
}
