/*
 * Robolectric tests of the splash. It shows its progress bar, starts nothing before 4 s, then
 * hands off to Detail with the page and track length loaded and finishes itself. Back asks
 * "Closing App": No keeps the splash open and Yes finishes it.
 */
package com.mirilix.ardasinhindiwithaudio

import android.content.DialogInterface
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    /** The app's start: the splash, then Detail with the page, the track length and Play. */
    @Test
    fun splashHandsOnToDetailAfterFourSeconds() {
        val start = SystemClock.uptimeMillis()
        val splash = startApp()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.progressBar).visibility)
        // The deadline is measured from before startApp, so time spent in setup counts. It idles
        // to 1 ms short of the 4 s mark: if setup took 300 ms, it idles 3699 ms.
        idle(start + 3999 - SystemClock.uptimeMillis())
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // openDetail idles another 4000 ms, passing the deadline, then builds Detail from the
        // intent the splash started.
        val detail = openDetail(splash).get()
        assertTrue(splash.isFinishing)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.progressBar).visibility)
        assertEquals("file:///android_asset/hindi.html", shadowOf(detail.mWebView).lastLoadedUrl)
        assertEquals("02:05", detail.duration.text)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.playstp).visibility)
    }

    @Test
    fun backAsksBeforeClosing() {
        val splash = startApp()
        fun answer(button: Int) {
            splash.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Closing App", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            dialog.getButton(button).performClick()
            idle()
        }
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(splash.isFinishing)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(splash.isFinishing)
    }
}
