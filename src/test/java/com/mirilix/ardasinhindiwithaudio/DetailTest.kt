/*
 * Robolectric tests of the Detail screen, each reached by a real launch through the splash: text
 * zoom, play, pause and seek, track end, audio focus, the notification, the options menu,
 * background and the close dialog. Each test drives the activity by clicking views or calling its
 * callbacks, then idles the main looper so that posted work runs. The last entry of players is the
 * player Detail is using.
 */
package com.mirilix.ardasinhindiwithaudio

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.AudioManager
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.view.menu.MenuBuilder
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own fresh splash and
     * Detail.
     */
    private val controller = openDetail()
    private val detail = controller.get()
    private val store = "https://play.google.com/store/apps/"
    /**
     * This is a getter, so each read sees the notifications posted at that moment rather than a
     * snapshot.
     */
    private val notifications get() = shadowOf(detail.getSystemService(NotificationManager::class.java)).allNotifications

    private fun click(id: Int) = detail.findViewById<View>(id).performClick()

    /**
     * Playing means Play is hidden and Pause is shown; paused means the reverse, so exactly one of
     * the two is ever visible.
     */
    private fun assertPlaying(playing: Boolean) {
        assertEquals(playing, players.last().isPlaying)
        assertEquals(if (playing) View.GONE else View.VISIBLE, detail.findViewById<View>(R.id.playstp).visibility)
        assertEquals(if (playing) View.VISIBLE else View.GONE, detail.findViewById<View>(R.id.med_pause).visibility)
    }

    @Test
    fun read() {
        val settings = detail.mWebView.settings
        assertEquals(22, settings.defaultFontSize)
        assertTrue(detail.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // From the WebView default of 100, one zoom-in gives 113 and two zoom-outs then give 87,
        // so each step is 13 points.
        click(R.id.zoom_in)
        assertEquals(113, settings.textZoom)
        click(R.id.zoom_out)
        click(R.id.zoom_out)
        assertEquals(87, settings.textZoom)
    }

    @Test
    fun listen() {
        click(R.id.playstp)
        assertPlaying(true)
        idle(1000)
        assertEquals("00:01", detail.currentTime.text)
        click(R.id.med_pause)
        assertPlaying(false)
    }

    @Test
    fun seekMovesThePlayerOnlyWhilePlaying() {
        val bar = detail.findViewById<SeekBar>(R.id.seek)
        fun touch() {
            bar.progress = 60000
            // The progress is set to 60 s before each touch-down. Before Play the player stays at
            // 0, and after Play it seeks to 60000 ms.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            idle()
        }
        touch()
        assertEquals(0, players.last().currentPosition)
        click(R.id.playstp)
        touch()
        assertEquals(60000, players.last().currentPosition)
    }

    @Test
    fun trackEndGoesBackToPlayWithAFreshPlayer() {
        click(R.id.playstp)
        // Idling the full 125 s lets the track finish. Detail then shows Play again, resets the
        // time to 00:00 and has made a second player. The bar's max stays the track length in ms.
        idle(125000)
        assertPlaying(false)
        assertEquals("00:00", detail.currentTime.text)
        assertEquals(2, players.size)
        assertEquals(125000, detail.findViewById<SeekBar>(R.id.seek).max)
    }

    @Test
    fun focusLossPausesAndGainResumesAStartedTrack() {
        // The listener comes from the app's latest focus request, so focus changes can be fed in
        // directly.
        val listener = shadowOf(detail.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertPlaying(false)
        click(R.id.playstp)
        idle(1000)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertPlaying(false)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertPlaying(true)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        // Play followed by Pause is a pause by the user, and a later loss and gain must not undo
        // it. Only a track paused by a focus loss resumes on gain.
        click(R.id.playstp)
        click(R.id.med_pause)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertPlaying(false)
    }

    @Test
    fun notificationBringsDetailBackUntilDestroyed() {
        val notification = notifications.single()
        assertEquals("Ardas In Hindi", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Audio", notification.extras.getString(Notification.EXTRA_TEXT))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Detail::class.java.name, tap.component!!.className)
        // The tap must bring the running Detail back to the top instead of stacking another copy.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.flags)
        click(R.id.playstp)
        // The notification must be gone within a second of Detail being destroyed, even while a
        // track is playing.
        controller.destroy()
        idle(1000)
        assertTrue(notifications.isEmpty())
    }

    /**
     * Inflates the real options menu, selects one item and returns the activity it started.
     * nextStartedActivity removes that start from the queue, so each call sees only its own.
     */
    private fun select(id: Int): Intent {
        val menu = MenuBuilder(detail)
        detail.onCreateOptionsMenu(menu)
        detail.onOptionsItemSelected(menu.findItem(id))
        return shadowOf(detail).nextStartedActivity
    }

    @Test
    fun menuSharesAndOpensTheMarket() {
        val chooser = select(R.id.share)
        assertEquals("Choose One", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.endsWith(store + "details?id=" + detail.packageName))
        assertEquals("market://details?id=" + detail.packageName, select(R.id.rate).dataString)
        assertEquals("market://search?q=pub:ExamplePublisher", select(R.id.otherapps).dataString)
    }

    @Test
    fun menuFallsBackToTheWebStoreWithoutAMarket() {
        val rate = store + "details?id=" + detail.packageName
        val otherApps = store + "developer?id=ExamplePublisher"
        // With checkActivities on, a started intent that nothing resolves throws. Only the two web
        // store URLs registered below can open, so the menu must fall back to them from the market
        // scheme.
        shadowOf(detail.application).checkActivities(true)
        for (url in listOf(rate, otherApps)) {
            val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
            shadowOf(detail.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        }
        assertEquals(rate, select(R.id.rate).dataString)
        assertEquals(otherApps, select(R.id.otherapps).dataString)
    }

    @Test
    fun background() {
        click(R.id.background)
        assertTrue(shadowOf(detail).isTaskMovedToBack)
        assertEquals("App running in background", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closeAsksAndYesStopsEverything() {
        click(R.id.playstp)
        fun answer(button: Int) {
            detail.onBackPressed()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Closing App", shadowOf(dialog).title)
            dialog.getButton(button).performClick()
            idle()
        }
        // No must leave Detail open and still playing. Yes must finish it, stop the last player
        // and clear the notification within a second.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(detail.isFinishing)
        assertPlaying(true)
        answer(DialogInterface.BUTTON_POSITIVE)
        idle(1000)
        assertTrue(detail.isFinishing)
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.last()).state)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun bannerShowsOnceLoaded() {
        val adver = detail.findViewById<LinearLayout>(R.id.adver)
        assertEquals(View.VISIBLE, adver.visibility)
        assertEquals(detail.getString(R.string.Bannerad), (adver.getChildAt(0) as AdView).adUnitId)
    }
}
