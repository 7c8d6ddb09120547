/*
 * Shows a full-screen, non-closable bottom sheet that scans a barcode with the camera and hands
 * the first decoded text to onScan. create inflates the views, and the builder's dialog block
 * wires them. Decoding of every ZXing format is set up first. The camera is resumed only once the
 * sheet is shown and camera permission is granted, and it is paused on any dismissal.
 */
package com.elberex.tasks.screens.process.dialogs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.utils.requestPermissions
import com.elberex.tasks.R
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.journeyapps.barcodescanner.camera.CameraSettings

class FieldScanDialog(
	private val onScan: (scanned: String) -> Unit,
	private val onError: (error: Throwable) -> Unit
) : Dialog() {

	override fun create(context: Context): android.app.Dialog {
		val dialogView =
			LayoutInflater.from(context)
				.inflate(R.layout.screen_barcode_scanner, null) as ViewGroup

		val toolbar = dialogView.findViewById<Toolbar>(R.id.toolbar)
		val cameraView = dialogView.findViewById<BarcodeView>(R.id.camera_view)

		val formats = BarcodeFormat.values()

		return BaseBottomSheetDialog.Builder(context)
			.view(dialogView)
			.closable(false)
			.fullscreen(true)
			.behavior {
				isDraggable = false
			}
			.dialog {
				bindDialog(toolbar, cameraView, formats, this@FieldScanDialog, context, this)
			}
			.build()
	}

	private fun bindDialog(
		toolbar: Toolbar,
		cameraView: BarcodeView,
		formats: Array<BarcodeFormat>,
		dialog: FieldScanDialog,
		context: Context,
		bottomSheetDialog: android.app.Dialog
	) {
		toolbar.setNavigationOnClickListener {
			bottomSheetDialog.dismiss()
		}

		// set decoder
		cameraView.decoderFactory = DefaultDecoderFactory(formats.toList())

		// auto focus
		val settings = CameraSettings()
		settings.isAutoFocusEnabled = true
		cameraView.cameraSettings = settings

		// start decoding
		cameraView.decodeContinuous { result ->
			val value = result.text
			dialog.onScan(value)
			// Decoding stops after the first result so that continuous decoding does not report
			// the same code again before the sheet closes.
			cameraView.stopDecoding()
			bottomSheetDialog.dismiss()
		}

		// The cast requires the dialog to be created from an Activity context. If permission is
		// denied, onError gets a SecurityException and the sheet closes without scanning.
		bottomSheetDialog.setOnShowListener {
			(context as Activity).requestPermissions(
				Manifest.permission.CAMERA,
				then = {
					if (it) {
						cameraView.resume()
					} else {
						dialog.onError(SecurityException())
						bottomSheetDialog.dismiss()
					}
				}
			)
		}

		// Pausing here stops the camera whether the sheet closed by a scan, by navigation or after
		// a denial.
		bottomSheetDialog.setOnDismissListener {
			cameraView.pause()
		}
	}
}
