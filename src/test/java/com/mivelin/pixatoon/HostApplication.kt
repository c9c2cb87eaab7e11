package com.mivelin.pixatoon

import android.app.Application

/**
 * The host's Application under Robolectric. Retrofit picks its Android platform (callbacks on the main
 * thread) only on a VM named Dalvik, so the name is lent to it while its Platform class loads.
 */
class HostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val vmName = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform")
        } finally {
            System.setProperty("java.vm.name", vmName)
        }
    }
}
