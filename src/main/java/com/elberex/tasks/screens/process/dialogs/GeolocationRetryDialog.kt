package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class GeolocationRetryDialog(
	private val required: Boolean,
	private val onRetryClick: () -> Unit,
	private val onBackClick: () -> Unit
) : Dialog() {

	/**
	 * When required, backing out leaves the task, and the dialog cannot be cancelled.
	 */
	override fun create(context: Context): android.app.Dialog {
		val negativeButton =
			if (required) R.string.tasks_go_out_of_task_btn
			else R.string.tasks_back_to_task_execution_btn
		var retried = false

		return MaterialAlertDialogBuilder(context)
			.setTitle(R.string.common_we_cant_find_your_geoposition_text)
			.setMessage(R.string.tasks_check_your_smartphone_settings_text)
			.setPositiveButton(R.string.tasks_try_once_again_btn) { dialog, _ ->
				retried = true
				onRetryClick()
				// cancel also triggers dismiss; the flag keeps onBackClick from running after a retry.
				dialog.cancel()
			}
			.setCancelable(!required)
			.setNegativeButton(negativeButton) { dialog, _ ->
				dialog.dismiss()
			}
			.setOnDismissListener {
				// This runs on every close, whether by retry, the negative button, or
				// cancellation; onBackClick is skipped after a retry.
				if (!retried) onBackClick()
			}
			.create()
	}
}
