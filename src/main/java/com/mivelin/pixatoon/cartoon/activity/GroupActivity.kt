package com.mivelin.pixatoon.cartoon.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mivelin.pixatoon.fragment.GroupFragment
import com.photoseff.effects.R

/**
 * Hosts GroupFragment (my team) in flContent. Back leads to NotificationAct.
 */
class GroupActivity : AppCompatActivity() {
    override fun onBackPressed() {
        openNotifications()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.content_custum_drawer)
        findViewById<TextView>(R.id.tv_name).text = "Team"
        supportFragmentManager.beginTransaction().replace(R.id.flContent, GroupFragment()).commit()
        findViewById<View>(R.id.img_back).setOnClickListener { openNotifications() }
    }

    private fun openNotifications() {
        startActivity(Intent(this, NotificationAct::class.java))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }
}
