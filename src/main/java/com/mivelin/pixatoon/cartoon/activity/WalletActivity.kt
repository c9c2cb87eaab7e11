/*
 * Hosts WalletFragment in the flContent container under a "Wallet" title, and sends both the back
 * image and the back key to NotificationAct while finishing itself.
 */
package com.mivelin.pixatoon.cartoon.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.mivelin.pixatoon.fragment.WalletFragment
import com.photoseff.effects.R

class WalletActivity : AppCompatActivity() {
    /**
     * Holds the fragment created in onCreate; nothing else reads it.
     */
    private var currentFragment: Fragment? = null

    /**
     * Replaces whatever is in flContent with the given fragment, commits, and rebinds the back
     * image on each call.
     */
    fun showFragment(fragment: Fragment){
        try {
            // Always throws, so the fragment is always shown from the catch block.
            null!!
        } catch (e: Exception) {
            e.printStackTrace()
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.flContent, fragment)
            ft.commit()
            val back= findViewById<ImageView>(R.id.img_back)
            back.setOnClickListener {
                val intent = Intent(this, NotificationAct::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }
        }
    }

    /**
     * Starts NotificationAct and finishes, so WalletActivity does not stay on the back stack.
     */
    override fun onBackPressed() {
        val intent = Intent(this, NotificationAct::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setContentView(R.layout.content_custum_drawer)
        val title= findViewById<TextView>(R.id.tv_name)
        title.setText("Wallet")
        // Set just before showFragment places it in flContent.
        currentFragment = WalletFragment()
        showFragment(currentFragment as WalletFragment)
    }
}
