/*
 * Fills the shared plain layout and sets its one text view to Start; nothing else happens here.
 */
package com.mivelin.pixatoon.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.photoseff.effects.R

/**
 * The screen the dashboard's Start opens.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        // DashboardTest checks only that this class is started, not the label.
        findViewById<TextView>(R.id.txt_plain).text = "Start"
    }
}
