/*
 * Splash screen that runs full screen with a green progress bar. It initializes mobile ads from a
 * string resource and has the application, cast to AdInitiate, set up and load ads. After a fixed
 * delay it hands off to SplashRunnable. Back press asks for confirmation first, and companion
 * accessors expose the private ad and progress bar fields to helpers given the activity.
 */
package com.mirilix.ardasinhindiwithaudio

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

    private var progressBar: ProgressBar? = null

    /**
     * Applied with SRC_IN to both the indeterminate and progress drawables, so the bar is green in
     * either mode.
     */
    private var progressColor = Color.GREEN

    /**
     * In milliseconds: SplashRunnable runs 4 seconds after onCreate posts it.
     */
    private val splashDelay = 4000
    private var splashRunnable: Runnable? = null
    private var handler: Handler? = null
    private var adInitiate: AdInitiate? = null

    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle("Closing App")
        builder.setMessage("Are you sure you want to close this application?")
        builder.setPositiveButton("Yes", ExitAppListener(this))
        builder.setNegativeButton("No", null)
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(
            this,
            resources.getString(R.string.admob_key)
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        progressBar = findViewById(R.id.progressBar)
        val indeterminateDrawable = progressBar!!.indeterminateDrawable
        indeterminateDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN)
        val progressDrawable = progressBar!!.progressDrawable
        progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN)
        // setUpAds is called before loadAds on the same application object.
        adInitiate = application as AdInitiate
        adInitiate!!.setUpAds()
        adInitiate!!.loadAds()
        handler = Handler()
        splashRunnable = SplashRunnable(this)
        handler!!.postDelayed(splashRunnable, splashDelay.toLong())
    }

    companion object {
        fun getAdInitiate(mainActivity: MainActivity): AdInitiate? {
            return mainActivity.adInitiate
        }

        fun getProgressBar(mainActivity: MainActivity): ProgressBar? {
            return mainActivity.progressBar
        }
    }
}
