/*
 * Shared Robolectric helpers. startApp registers a 125 s track for the raw audio resource, records
 * every MediaPlayer created in players, and launches the manifest's launcher activity. openDetail
 * lets 4 s of main-looper time pass and then builds Detail from the intent the splash started.
 * idle moves the paused main looper's clock forward and runs every task that falls due.
 */
package com.mirilix.ardasinhindiwithaudio

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/** Every player the app makes, in order. */
val players = mutableListOf<MediaPlayer>()

/**
 * With the default of 0 it runs only tasks that are already due and does not move the clock.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

/** Starts the app as Android does: the manifest's launcher activity, with a 125 s track. */
@Suppress("UNCHECKED_CAST")
fun startApp(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.audio_file}"),
        ShadowMediaPlayer.MediaInfo(125000, 0)
    )
    // The list is top-level, so it outlives each test and must be cleared on every start.
    players.clear()
    ShadowMediaPlayer.setCreateListener { player, shadow ->
        players.add(player)
        // Once create() has prepared it, it throws on a call its state forbids, as a device does.
        Handler(Looper.getMainLooper()).postAtFrontOfQueue { shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT }
    }
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val launcher = Class.forName(launch.component!!.className) as Class<MainActivity>
    return Robolectric.buildActivity(launcher, launch).setup().get()
}

/** Opens what the splash starts after its 4 s. */
fun openDetail(splash: MainActivity = startApp()): ActivityController<Detail> {
    idle(4000)
    // nextStartedActivity removes the recorded intent, so it can be read only once for each
    // splash.
    return Robolectric.buildActivity(Detail::class.java, shadowOf(splash).nextStartedActivity).setup()
}
