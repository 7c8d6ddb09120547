/*
 * Fluent builder that puts one inflated test-results layout into a Material alert dialog and lets
 * callers show or fill its parts before building. Each setter reveals or fills a view and, except
 * setStyleButtonDetails, setCancellable and showAttempts, returns the builder for chaining. Click
 * wrappers dismiss through the dialog field, which is filled only by create(), so clicks before
 * create() run the callback without dismissing anything.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.text.Spannable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elberex.core.R
import com.elberex.core.quantityString
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexButtonView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TestDialogBuilder(context: Context) {
	private val dialogBuilder: AlertDialog.Builder = MaterialAlertDialogBuilder(context)
	/**
	 * Inflated without a parent and attached to the builder in init, so changes made through the
	 * lazy views after create() still appear in the dialog.
	 */
	private val view: View = View.inflate(context, R.layout.dialog_test_results, null)
	/**
	 * Each lookup runs once, on first access, against the single inflated view.
	 */
	private val dialogTitle: TextView by lazy { view.findViewById(R.id.dialog_title) }
	private val dialogDescription: TextView by lazy { view.findViewById(R.id.dialog_description) }
	private val dialogExit: ElberexButtonView by lazy { view.findViewById(R.id.dialog_exit) }
	private val dialogTimeOver: TextView by lazy { view.findViewById(R.id.dialog_time_over) }
	private val dialogThresholdPassage: TextView by lazy { view.findViewById(R.id.dialog_threshold_passage) }
	private val dialogFilesWarning: TextView by lazy { view.findViewById(R.id.dialog_files_warning) }
	private val dialogStart: ElberexButtonView by lazy { view.findViewById(R.id.dialog_start) }
	private val dialogDetails: ElberexButtonView by lazy { view.findViewById(R.id.dialog_details) }
	private val dialogHint: TextView by lazy { view.findViewById(R.id.dialog_hint) }
	private val dialogProofLayout: LinearLayout by lazy { view.findViewById(R.id.dialog_proof_layout) }
	private val dialogUserId: TextView by lazy { view.findViewById(R.id.dialog_user_id) }
	private val dialogDateEndTest: TextView by lazy { view.findViewById(R.id.dialog_date_end_test) }
	private val syncStatisticPlease: TextView by lazy { view.findViewById(R.id.sync_statistic_please) }
	/**
	 * Null until create(); the safe calls in the click wrappers then do nothing.
	 */
	var dialog: AlertDialog? = null

	init {
		dialogBuilder.setView(view)
	}

	fun setTitle(title: String): TestDialogBuilder {
		dialogTitle.visibility = View.VISIBLE
		dialogTitle.text = title
		return this
	}

	fun showTimeOver(): TestDialogBuilder {
		dialogTimeOver.visibility = View.VISIBLE
		return this
	}

	fun setDescription(description: String, linkListener: () -> Unit = {}): TestDialogBuilder {
		dialogDescription.visibility = View.VISIBLE
		// A link click dismisses the dialog before running linkListener.
		dialogDescription.toMarkDown(description) {
			dialog?.dismiss()
			linkListener()
		}
		return this
	}

	fun setThresholdPassage(thresholdPassage: String): TestDialogBuilder {
		dialogThresholdPassage.visibility = View.VISIBLE
		dialogThresholdPassage.text = thresholdPassage
		return this
	}

	fun setFilesWarning(text: String? = null): TestDialogBuilder {
		// Passing null keeps whatever text the layout already has but still shows the view.
		text?.let {dialogFilesWarning.text = it }
		dialogFilesWarning.visibility = View.VISIBLE
		return this
	}

	fun setButtonStart(name: String, callback: () -> Unit): TestDialogBuilder {
		// The callback runs first, then the dialog is dismissed.
		dialogStart.setOnClickListener {
			callback()
			dialog?.dismiss()
		}
		dialogStart.text = name
		dialogStart.visibility = View.VISIBLE
		return this
	}

	/**
	 * This overload does not dismiss; the given listener must do so itself if needed.
	 */
	fun setButtonStart(name: String, clickListener: View.OnClickListener): TestDialogBuilder {
		dialogStart.setOnClickListener(clickListener)
		dialogStart.text = name
		dialogStart.visibility = View.VISIBLE
		return this
	}

	/**
	 * Returns Unit, so it cannot sit inside a call chain.
	 */
	fun setStyleButtonDetails(style: ElberexButtonView.Style) {
		dialogDetails.setStyle(style)
	}

	fun setButtonDetails(name: String, callback: () -> Unit): TestDialogBuilder {
		dialogDetails.setOnClickListener {
			callback()
			dialog?.dismiss()
		}
		dialogDetails.text = name
		dialogDetails.visibility = View.VISIBLE
		return this
	}

	fun setButtonExit(name: String, callback: () -> Unit): TestDialogBuilder {
		dialogExit.setOnClickListener {
			callback()
			dialog?.dismiss()
		}
		dialogExit.text = name
		dialogExit.visibility = View.VISIBLE
		return this
	}

	fun setHint(hint: Spannable): TestDialogBuilder {
		dialogHint.text = hint
		dialogHint.visibility = View.VISIBLE
		return this
	}

	fun showProofInfo(): TestDialogBuilder {
		dialogProofLayout.visibility = View.VISIBLE
		return this
	}

	fun setUserID(id: String): TestDialogBuilder {
		// Only sets text and leaves the view's visibility as the layout defines it; the same holds
		// for setDateEndTest.
		dialogUserId.text = id
		return this
	}

	fun setDateEndTest(date: String): TestDialogBuilder {
		dialogDateEndTest.text = date
		return this
	}

	fun setNecessaritySyncStatistic(syncText: String): TestDialogBuilder {
		syncStatisticPlease.text = syncText
		// Delegates so both routes to showing the sync notice share one visibility step.
		return showNecessaritySyncStatistic()
	}

	fun showNecessaritySyncStatistic(): TestDialogBuilder {
		syncStatisticPlease.visibility = View.VISIBLE
		return this
	}

	fun setCancellable(value: Boolean) {
		// AlertDialog.Builder applies this at create(), so it only affects dialogs built
		// afterwards.
		dialogBuilder.setCancelable(value)
	}

	/**
	 * Each call builds a new dialog and replaces the stored reference, so the dismiss wrappers act
	 * on the latest one.
	 */
	fun create(): AlertDialog {
		val createdDialog= dialogBuilder.create()
		dialog = createdDialog
		return createdDialog
	}

	fun showAttempts(count: Int) {
		// Looked up on every call rather than cached like the other views.
		val attemptsView = view.findViewById<TextView>(R.id.attempts)
		// With count 3, the plural resource is formatted with 3 and shown; zero or a negative
		// count hides the view.
		if (count > 0) {
			attemptsView.visibility = View.VISIBLE
			with(view.context) {
				attemptsView.text = quantityString(
					context = this,
					id = R.plurals.common_d_attempts_left_text,
					quantity = count,
					formatArgs = arrayOf(count)
				)
			}
		} else {
			attemptsView.visibility = View.GONE
		}
	}
}
