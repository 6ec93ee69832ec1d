/*
 * Runs once when the splash delay ends, on a MainActivity context only. getProgressBar and
 * getAdInitiate must return non-null or the !! throws before Detail starts.
 */
package com.mirilix.ardasinhindiwithaudio

import android.content.Context
import android.content.Intent
import android.view.View

/**
 * Ends the splash: hands off to Detail, shows the full-screen ad if it has loaded, and finishes the
 * splash so that leaving Detail does not land on it again.
 */
class SplashRunnable(var context: Context) : Runnable {
    override fun run() {
        val mainActivity = context as MainActivity
        MainActivity.getProgressBar(mainActivity)!!.visibility = View.GONE
        mainActivity.startActivity(Intent(mainActivity, Detail::class.java))
        val interstitialAd = MainActivity.getAdInitiate(mainActivity)!!.interstitialAd
        // An ad that has not loaded yet is skipped, so a slow load never holds up the hand-off to
        // Detail.
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        }
        mainActivity.finish()
    }
}
