/*
 * Bottom sheet offering email, print and save-to-gallery rows, each click forwarding to the
 * matching SharePresenter method, while the share menu item calls onBackClick instead.
 */
package com.elberex.core.screens.share_screen

import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.elberex.core.R_2
import com.elberex.core.bind
import com.elberex.core.screens.bottom_sheet.BottomSheetView
import com.elberex.core.services.Notifier

class ShareAndroidView : BottomSheetView<SharePresenter>() {

    private val email: LinearLayout by bind(R_2.id.email)

    private val print: LinearLayout by bind(R_2.id.print)

    private val gallery: LinearLayout by bind(R_2.id.gallery)

    override fun getLayoutId() = R_2.layout.screen_share

    override fun getMenuResourceId() = R_2.menu.menu_share

    override fun isTransparent() = true

    /**
     * Returns true only for action_share, marking it handled; other items return false.
     */
    override fun onMenuItemSelected(item: MenuItem) = if (item.itemId == R_2.id.action_share) {
        presenter.onBackClick()
        true
    } else {
        false
    }

    override fun bindView(view: View) {
        email.setOnClickListener {
            presenter.onSendEmailClick()
        }

        // The print row is made visible here explicitly, unlike the other two rows.
        print.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                presenter.onPrintClick()
            }
        }

        gallery.setOnClickListener {
            presenter.onSaveToDirectoryClick()
        }

        // The sheet's own close button is hidden, leaving the share menu item as the close action
        // shown here.
        hideCloseButton()
    }


    fun showSaveToDirectorySuccessNotification() = Notifier.notify(root, R_2.string.common_doc_successfully_saved_text, Notifier.Length.LONG)

}
