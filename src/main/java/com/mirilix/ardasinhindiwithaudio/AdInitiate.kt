/*
 * Holds the app-wide full-screen ad: setUpAds must run before loadAds or any other read of
 * interstitialAd, because the lateinit property throws until it is set.
 */
package com.mirilix.ardasinhindiwithaudio

import android.app.Application

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * The application: holds the full-screen ad that the splash loads and shows.
 */
class AdInitiate : Application() {

    lateinit var interstitialAd: InterstitialAd

    fun setUpAds() {
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.Interstitialad)
    }

    fun loadAds() {
        interstitialAd.loadAd(AdRequest.Builder().build())
    }
}
