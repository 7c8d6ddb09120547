/*
 * Fills one order's details screen (status badge and title, description, group title, comment and
 * a list of items) and sends button taps to the presenter. The presenter drives it through setters
 * and show/hide pairs. The only state the view keeps is the current snackbar. Cancelling goes
 * through a snackbar, and reporting an order as not received needs a confirmation dialog first.
 * Errors arrive as Throwables: known CodeException codes map to messages, and any other exception
 * is treated as a network error.
 */
package com.elberex.gift_store.screens.order_details

import android.view.View
import android.widget.TextView
import com.elberex.core.SnackBarAction
import com.elberex.core.data.ComponentData
import com.elberex.core.services.CodeException
import com.elberex.core.services.Notifier
import com.elberex.core.snackBar
import com.elberex.core.string
import com.elberex.core.toMarkDown
import com.elberex.gift_store.R
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

class OrderDetailsView : AndroidListView<OrderDetailsPresenter, OrderDetailsAdapter>() {

    /**
     * Holds the snackbar made by showOrderCanceledSnackBar so hided can dismiss it. It stays null
     * until the first cancel, and each new cancel overwrites it.
     */
    private var snackBar: Snackbar? = null

    /**
     * Each view below is looked up in root once, on first access, and then reused.
     */
    private val groupLabel by lazy { root.findViewById<TextView>(R.id.group) }
    private val orderTitleLabel by lazy { root.findViewById<TextView>(R.id.status_text) }
    private val orderDescriptionLabel by lazy { root.findViewById<TextView>(R.id.order_text) }
    private val notDeliveredButton by lazy { root.findViewById<View>(R.id.not_delivered_btn) }
    private val notDeliveredLabel by lazy { root.findViewById<View>(R.id.not_delivered_text) }
    private val orderCancelButton by lazy { root.findViewById<View>(R.id.cancel_order) }
    private val orderStatusBadge by lazy { root.findViewById<View>(R.id.status_color) }
    private val commentLayout by lazy { root.findViewById<View>(R.id.comment_layout) }
    private val commentLabel by lazy { root.findViewById<TextView>(R.id.comment) }
    private val contactFab by lazy { root.findViewById<FloatingActionButton>(R.id.send_us) }

    override fun getTitle(): String =
        context.getString(R.string.giftstore_order_details_text)

    override fun getLayoutId(): Int =
        R.layout.screen_order_details

    override fun getEmptyViewLayoutId(): Int =
        R.layout.screen_orders_empty

    override fun isSwipeEnabled(): Boolean =
        true

    override fun createAdapter(): OrderDetailsAdapter = OrderDetailsAdapter()

    override fun bindView(view: View) {
        // The base setup runs before the listeners are attached to the lazily found views.
        super.bindView(view)

        orderCancelButton.setOnClickListener { presenter.onCancelOrderClick() }
        notDeliveredButton.setOnClickListener { presenter.onNotReceivedClick() }
        contactFab.setOnClickListener {
            // The email subject is read from resources on each tap and passed to the presenter.
            presenter.onSendUsClick(string(context, R.string.giftstore_order_question_email_subject_text))
        }
    }

    override fun hided() {
        super.hided()
        // Dismisses any cancel snackbar still showing when the screen is hidden.
        snackBar?.dismiss()
    }

    fun showContent() {
        // Safe-call: if refreshLayout is null, nothing happens.
        refreshLayout?.visibility = View.VISIBLE
    }

    fun hideContent() {
        refreshLayout?.visibility = View.GONE
    }

    fun showOrderCanceledSnackBar() {
        val text = root.resources.getString(R.string.giftstore_order_canceled_text)
        val actionButtonText = context.getString(R.string.giftstore_restore_button_text)
        // The cancel request is made inside the onShow callback, which passes its own argument to
        // the presenter. The request therefore starts when the snackbar is shown, not when it
        // closes.
        snackBar = snackBar(root, text,
                SnackBarAction(actionButtonText) {}, onShow = {
            presenter.requestCancelOrder(it)
        })
    }

    fun showNotReceivedMessage() {
        MaterialAlertDialogBuilder(context)
                .setTitle(R.string.giftstore_change_order_status_modal_title_text)
                .setMessage(string(context, R.string.giftstore_change_order_status_modal_hint_text))
                .setPositiveButton(string(context, R.string.giftstore_change_order_status_yes_button_text)) { dialog, _ ->
                    dialog.dismiss()
                    // Only the positive button reaches the presenter. The negative button just
                    // closes the dialog.
                    presenter.requestNotReceived()
                }
                .setNegativeButton(string(context, R.string.common_cancel_button)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }

    fun setItems(items: List<ComponentData>) {
        adapter.setItems(items)
    }

    fun showComment(comment: String) {
        // The comment is rendered as markdown into the label before its container becomes visible.
        commentLabel.toMarkDown(comment)
        commentLayout.visibility = View.VISIBLE
    }

    fun hideComment() {
        commentLayout.visibility = View.GONE
    }

    /**
     * Maps a status code to the badge colour, the title and which controls show. Only 0 shows the
     * cancel button, and only 6 shows the not-delivered label. Code 4, and any code not listed,
     * matches no branch, so the screen keeps its earlier state. For example, setStatus(6) after
     * setStatus(0) switches to the wrong-status colour, hides cancel and shows the label.
     */
    fun setStatus(status: Int) {
        when (status) {
            0 -> {
                orderStatusBadge.setBackgroundResource(R.drawable.color_status_in_progress)
                orderTitleLabel.text = string(context, R.string.giftstore_new_status_text)

                orderCancelButton.visibility = View.VISIBLE
                notDeliveredLabel.visibility = View.GONE
            }
            1 -> {
                orderStatusBadge.setBackgroundResource(R.drawable.color_status_in_progress)
                orderTitleLabel.text = string(context, R.string.giftstore_in_process_status_text)

                orderCancelButton.visibility = View.GONE
                notDeliveredLabel.visibility = View.GONE
            }
            2 -> {
                orderStatusBadge.setBackgroundResource(R.drawable.color_status_cancel)
                orderTitleLabel.text = string(context, R.string.giftstore_done_status_text)

                orderCancelButton.visibility = View.GONE
                notDeliveredLabel.visibility = View.GONE
            }
            3 -> {
                orderStatusBadge.setBackgroundResource(R.drawable.color_status_cancel)
                orderTitleLabel.text = string(context, R.string.giftstore_canceled_status_text)

                orderCancelButton.visibility = View.GONE
                notDeliveredLabel.visibility = View.GONE
            }
            5 -> {
                orderStatusBadge.setBackgroundResource(R.drawable.color_status_in_progress)
                orderTitleLabel.text = string(context, R.string.giftstore_in_delivery_status_text)

                orderCancelButton.visibility = View.GONE
                notDeliveredLabel.visibility = View.GONE
            }
            6 -> {
                orderStatusBadge.setBackgroundResource(R.drawable.color_status_wrong)
                orderTitleLabel.text = string(context, R.string.giftstore_not_received_status_text)

                orderCancelButton.visibility = View.GONE
                notDeliveredLabel.visibility = View.VISIBLE
            }
        }
    }

    fun setOrderIdAndDate(description: String) {
        orderDescriptionLabel.text = description
    }

    fun showNetworkErrorMessage() {
        // Unlike showNetworkError, this does not stop the refresh indicator.
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showError(t: Throwable) {
        if (t is CodeException) {
            // textRes stays null for 7005 and for unlisted codes, so those show no message. For
            // 7005 the item list is also cleared. For example, code 7002 shows the not-enough text
            // as a long notice.
            val textRes = when (t.code) {
                7001 -> R.string.giftstore_not_available_text
                7002 -> R.string.giftstore_not_enough_text
                7003 -> R.string.giftstore_not_enough_points_text
                7005 -> {
                    setItems(emptyList())
                    null
                }
                7006 -> R.string.giftstore_didnot_cancel_order_7006_error_text
                else -> null
            }

            if (textRes != null) {
                Notifier.notify(root, textRes, Notifier.Length.LONG)
            }
        } else {
            // Any exception that is not a CodeException is reported as a network error.
            showNetworkError()
        }
    }

    fun showNetworkError() {
        // Stops the pull-to-refresh spinner so it does not keep spinning after the failure.
        refreshLayout?.isRefreshing = false
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showNotReceivedButton() {
        // This controls the not-delivered button only. The separate not-delivered label is set by
        // setStatus.
        notDeliveredButton.visibility = View.VISIBLE
    }

    fun hideNotReceivedButton() {
        notDeliveredButton.visibility = View.GONE
    }

    fun setCountForPrice(title: String) {
        // The caller's text goes into the group label unchanged.
        groupLabel.text = title
    }

    fun showContactUsButton() {
        // Visibility only: the click handler is attached once, in bindView.
        contactFab.visibility = View.VISIBLE
    }

    fun hideContactUsButton() {
        contactFab.visibility = View.GONE
    }

}
