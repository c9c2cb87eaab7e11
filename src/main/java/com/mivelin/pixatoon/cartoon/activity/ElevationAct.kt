/*
 * Shows the task name and text stored in AppConfig and opens its stored url on a tap. Name and
 * text are read once in onCreate, so they must be set before the screen starts.
 */
package com.mivelin.pixatoon.cartoon.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.photoseff.effects.R

/**
 * The task screen: shows the task AppConfig holds and opens its url. BonusTask opens it by name as
 * ElevationAct plus the row position.
 */
open class ElevationAct : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elevation)
        findViewById<TextView>(R.id.txt_task_name).text = AppConfig.getTaskName()
        findViewById<TextView>(R.id.txt_task_string).text = AppConfig.getTaskString()
        findViewById<View>(R.id.btn_open).setOnClickListener {
            // Read at tap time, so the url stored then is the one opened.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getUrl())))
        }
    }
}

/**
 * Ten empty subclasses with identical behaviour, each a separate class that can be started by its
 * own name.
 */
class ElevationAct0 : ElevationAct()
class ElevationAct1 : ElevationAct()
class ElevationAct2 : ElevationAct()
class ElevationAct3 : ElevationAct()
class ElevationAct4 : ElevationAct()
class ElevationAct5 : ElevationAct()
class ElevationAct6 : ElevationAct()
class ElevationAct7 : ElevationAct()
class ElevationAct8 : ElevationAct()
class ElevationAct9 : ElevationAct()
