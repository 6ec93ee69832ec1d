/*
 * Shows a bundled audio track beside a local HTML page in a WebView, with a seek bar, elapsed and
 * total time labels, and a play/pause button pair that swaps visibility. onCreate requests audio
 * focus and calls initPlayer to build the player and the duration label. It then loads the page,
 * adds a banner ad and posts an ongoing notification. While playing, updateProgress reposts itself
 * through the shared handler every second. The small nested listener classes cast their context
 * back to Detail to reach its private methods. When the track ends the player is released and
 * rebuilt by initPlayer, and teardown clears the handler before stopping the player.
 */
package com.mirilix.ardasinhindiwithaudio

import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnTouchListener
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import java.util.concurrent.TimeUnit

class Detail : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {

    /**
     * Created in initPlayer and replaced after every completion; all methods dereference it with
     * !!, so initPlayer must run before any playback call.
     */
    private var mediaPlayer: MediaPlayer? = null

    //Initiate seekbar
    private var seekBar: SeekBar? = null

    private var audioManager: AudioManager? = null

    /**
     * Set only when a focus loss pauses playback, so regaining focus resumes just what the loss
     * stopped.
     */
    private var pausedByFocusLoss = false

    lateinit var mWebView: WebView

    lateinit var currentTime: TextView

    lateinit var duration: TextView

    private var playStopButton: ImageButton? = null

    //Pause mediaPlayer playback onClick method
    fun pause(view: View) {
        // Clearing the flag keeps a later focus gain from restarting audio the user paused on
        // purpose.
        pausedByFocusLoss = false
        pausePlayback()
    }

    //Initiate Handler
    private val handler = Handler()

    lateinit var pauseButton: ImageButton

    private var playButton: ImageButton? = null

    /**
     * Posted to the handler; its context is not used, and run only calls back into the outer
     * activity's updateProgress.
     */
    inner class ProgressUpdater(var context: Context) : Runnable {
        override fun run() {
            updateProgress()
        }
    }

    /**
     * Moves the bar to the current position and, while playing, reposts itself one second later;
     * once not playing the chain stops, so startPlayback must call this again to restart the loop.
     */
    fun updateProgress() {
        seekBar!!.progress = mediaPlayer!!.currentPosition
        if (mediaPlayer!!.isPlaying) {
            val runnable = ProgressUpdater(this)
            handler.postDelayed(runnable, 1000)
            val position = mediaPlayer!!.currentPosition.toLong()
            // Seconds are total seconds minus the whole minutes in seconds, e.g. 125000 ms gives 2
            // minutes and 125 − 120 = 5, shown as "02:05".
            val currentTimeShow = String.format(
                "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(position), TimeUnit.MILLISECONDS
                    .toSeconds(position) - TimeUnit.MINUTES
                    .toSeconds(TimeUnit.MILLISECONDS.toMinutes(position))
            )
            currentTime.text = currentTimeShow
        } else {
            mediaPlayer!!.pause()
        }
        // Set again on each tick; on completion it restores the play button and clears pending
        // ticks so none reaches the released player.
        mediaPlayer!!.setOnCompletionListener {
            pauseButton = findViewById(R.id.med_pause)

            pauseButton.visibility = View.GONE
            playStopButton = findViewById(R.id.playstp)
            playStopButton!!.visibility = View.VISIBLE
            currentTime.text = "00:00"

            handler.removeCallbacksAndMessages(null)
            mediaPlayer!!.reset()
            mediaPlayer!!.release()

            // A fresh player is needed because the old one was released, otherwise the play button
            // would act on a dead instance.
            initPlayer()
        }
    }

    /**
     * Returning false lets the SeekBar still handle the touch and move its thumb, and each touch
     * event seeks to the bar's progress.
     */
    private class SeekBarTouchListener(var context: Context) : OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            val detail = context as Detail
            detail.seekToBarPosition(v)
            return false
        }
    }

    private class PlayButtonClickListener(var context: Context) : OnClickListener {
        override fun onClick(v: View?) {
            val activity = context as Detail
            activity.startPlayback()
        }
    }

    /**
     * Runs on "Yes" in the back dialog, stopping the tick loop before stopping the player and
     * closing the activity.
     */
    private class CloseDialogListener(var context: Context) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val detail = context as Detail
            detail.cancelNotifications()
            detail.handler.removeCallbacksAndMessages(null)
            detail.mediaPlayer!!.stop()
            detail.finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.listt, menu)
        return true
    }

    /**
     * Every branch falls through to return true, including items not matched here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val pkgname = packageName
        when (item.itemId) {
            R.id.share -> try {
                //creating a intent
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"

                //add text and then Application Link
                val shareBody = (
                        "Let me recommend this application\n\n"
                                + "Ardas In Hindi With Audio\n\n"
                        ) + "https://play.google.com/store/apps/details?id=" + pkgname
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                //select app new list
                startActivity(Intent.createChooser(shareIntent, "Choose One"))
            } catch (e: Exception) {
            }
            // Tries the store app's market scheme first and, if no activity can handle it, opens
            // the web store page instead.
            R.id.rate -> try {
                val rateIntent = Intent(
                    Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=$pkgname")
                )
                startActivity(rateIntent)
            } catch (ex: ActivityNotFoundException) {
                val rateIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id="
                                + pkgname
                    )
                )
                startActivity(rateIntent)
            }
            R.id.otherapps -> try {
                val otherAppsIntent = Intent(
                    Intent.ACTION_VIEW, Uri
                        .parse("market://search?q=pub:ExamplePublisher")
                )
                startActivity(otherAppsIntent)
            } catch (ex: ActivityNotFoundException) {
                val otherAppsIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/developer?id=ExamplePublisher"
                    )
                )
                startActivity(otherAppsIntent)
            }
        }
        return true
    }

    /**
     * Starting then calling updateProgress begins the one-second loop; if start throws
     * IllegalStateException the player is paused and the buttons stay as they were.
     */
    private fun startPlayback() {
        try {
            mediaPlayer!!.start()
            updateProgress()
            playStopButton = findViewById(R.id.playstp)
            playStopButton!!.visibility = View.GONE
            pauseButton = findViewById(R.id.med_pause)
            pauseButton.visibility = View.VISIBLE
        } catch (e: IllegalStateException) {
            mediaPlayer!!.pause()
        }
    }

    private fun pausePlayback() {
        mediaPlayer!!.pause()
        pauseButton = findViewById(R.id.med_pause)
        pauseButton.visibility = View.GONE
        playButton = findViewById(R.id.playstp)
        playButton!!.visibility = View.VISIBLE
    }

    /**
     * Focus loss codes are negative (LOSS -1, LOSS_TRANSIENT -2, LOSS_TRANSIENT_CAN_DUCK -3) and
     * AUDIOFOCUS_GAIN is 1, so any value at or below zero pauses.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        if (focusChange <= 0) {

            // Pause playback
            if (mediaPlayer!!.isPlaying) {
                pausePlayback()
                pausedByFocusLoss = true
            }
        } else {
            // Resume playback, only if a focus loss paused it
            if (pausedByFocusLoss && mediaPlayer!!.currentPosition >= 1) {
                startPlayback()
            }
            // Cleared on every gain so one loss leads to at most one resume.
            pausedByFocusLoss = false
        }
    }

    /**
     * Focus is abandoned so no later callback reaches the released player, and ticks are removed
     * before release for the same reason.
     */
    public override fun onDestroy() {
        super.onDestroy()
        audioManager!!.abandonAudioFocus(this)
        handler.removeCallbacksAndMessages(null)
        mediaPlayer!!.stop()
        mediaPlayer!!.release()
        cancelNotifications()
    }

    /**
     * The bar's max is the duration in milliseconds, so its progress and seekTo share units with
     * currentPosition.
     */
    private fun initPlayer() {
        currentTime = findViewById(R.id.currentTime)
        duration = findViewById(R.id.duration)
        playStopButton = findViewById(R.id.playstp)
        playStopButton!!.setOnClickListener(PlayButtonClickListener(this))
        mediaPlayer = MediaPlayer.create(this, R.raw.audio_file)
        seekBar = findViewById(R.id.seek)
        seekBar!!.max = mediaPlayer!!.duration
        seekBar!!.setOnTouchListener(SeekBarTouchListener(this))
        val durationCount = mediaPlayer!!.duration.toLong()
        // Same minute and second split as updateProgress, e.g. 185000 ms shows "03:05".
        val completeTimeHindi = String.format(
            "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(durationCount), TimeUnit.MILLISECONDS
                .toSeconds(durationCount) - TimeUnit.MINUTES
                .toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationCount))
        )
        duration.text = completeTimeHindi
    }

    /**
     * The container stays hidden until onAdLoaded, so no empty space shows if the ad never loads.
     */
    private fun loadAd() {

        //Banner Ad starts here
        val adView = AdView(this)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = getString(R.string.Bannerad)
        val mainLayout = findViewById<LinearLayout>(R.id.adver)
        mainLayout.visibility = View.GONE
        mainLayout.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mainLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Seeks only while playing; a drag while paused moves just the thumb, and the next
     * updateProgress call after start puts it back to the real position.
     */
    private fun seekToBarPosition(view: View?) {
        if (mediaPlayer!!.isPlaying) {
            val seekBar = view as SeekBar
            mediaPlayer!!.seekTo(seekBar.progress)
        }
    }

    /**
     * Ongoing, so it can't be swiped away; CLEAR_TOP with SINGLE_TOP brings back the running
     * instance instead of stacking a new one.
     */
    private fun showNotification() {
        val mBuilder = NotificationCompat.Builder(
            this
        )
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
        mBuilder.setContentTitle("Ardas In Hindi")
        mBuilder.setContentText("Audio")
        mBuilder.setOngoing(true)
        val resultIntent = Intent(this, Detail::class.java)
        resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val resPendingIntent = PendingIntent.getActivity(
            this, 0, resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        mBuilder.setContentIntent(resPendingIntent)
        val mNotifyMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotifyMgr.notify(0, mBuilder.build())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        // Keeps the screen on for as long as this window is shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager?
        audioManager!!.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        mWebView = findViewById(R.id.activity_main_webview)
        // Must run before loadAd and showNotification's taps can lead back here, since all
        // playback methods need the player it creates.
        initPlayer()
        mWebView.loadUrl("file:///android_asset/hindi.html")
        val webSettings = mWebView.settings
        webSettings.defaultFontSize = 22
        loadAd()
        showNotification()
    }

    /**
     * Only moves the task back; the player is not paused, so audio keeps going.
     */
    fun bg(v: View) {
        moveTaskToBack(true)
        Toast.makeText(this, "App running in background", Toast.LENGTH_SHORT).show()
    }

    /**
     * cancelAll clears every notification this app has posted, not only the one with id 0.
     */
    fun cancelNotifications() {
        val mNotifyMgr = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotifyMgr.cancelAll()
    }

    /**
     * Closing happens only through CloseDialogListener; "No" just dismisses the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Closing App")
            .setMessage("Are you sure you want to close this application?")
            .setPositiveButton("Yes", CloseDialogListener(this)).setNegativeButton("No", null).show()
    }

    /**
     * textZoom is a percentage, so from the default 100 one tap gives 113 and zoomOut takes it
     * back to 100.
     */
    fun zoomIn(v: View) {
        val settings = mWebView.settings
        settings.textZoom = settings.textZoom + 13
    }

    fun zoomOut(v: View) {
        val settings = mWebView.settings
        settings.textZoom = settings.textZoom - 13
    }
}
