package com.elberex.testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The device on line: its active network has internet (what the app checks before it calls the server). */
fun connectNetwork(context: Context) = setInternet(context, true)

/** The device off line: its active network is there, without internet. */
fun disconnectNetwork(context: Context) = setInternet(context, false)

private fun setInternet(context: Context, internet: Boolean) {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}
