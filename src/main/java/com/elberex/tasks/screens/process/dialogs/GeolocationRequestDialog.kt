/*
 * Shows a non-cancelable location request dialog that, once visible, launches a coroutine in the
 * caller's scope to run requestGeolocation with the dialog interface and the two callbacks.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.services.geolocation.LocationService
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class GeolocationRequestDialog(
	private val viewModelScope: CoroutineScope,
	private val locationRepository: LocationService,
	private val onLocation: suspend (location: Location) -> Unit,
	private val onError: (Throwable) -> Unit
) : Dialog() {

	/**
	 * Latitude and longitude pair handed to onLocation.
	 */
	class Location(val lat: Double, val lng: Double)

	override fun create(context: Context): android.app.Dialog {
		return MaterialAlertDialogBuilder(context).setView(R.layout.dialog_request_location)
			.setCancelable(false).create().apply {
				// The request starts on show rather than on create, so the dialog is on screen
				// while the location is awaited.
				setOnShowListener {
					viewModelScope.launch {
						context.requestGeolocation(
							locationRepository,
							it,
							onLocation,
							onError
						)
					}
				}
			}
	}
}
