/*
 * Extends the ExoPlayer video view with learning-program behaviour: a marker bar, an interactions
 * menu item and interaction dialogs. Each dialog is non-cancelable and closes only through its
 * buttons. Those buttons call presenter.onStartInteraction with the interaction id and a type,
 * then dismiss the dialog. On tablets each dialog's width is capped by resizeDialog. prepareMenu
 * must run before hideMenuInteractions or showMenuInteractions have any effect, because it stores
 * the menu item they toggle.
 */
package com.elberex.learningprograms.screens.video

import android.app.Dialog
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.TextureView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.elberex.core.quantityString
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.videoplayer.PlayerControlBottomBarView
import com.elberex.core.screens.videoplayer.exoPlayer.ExoPlayerVideoView
import com.elberex.core.utils.StringUtils
import com.elberex.learning_programs.R_2
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject
import kotlin.math.min

class ProgramVideoAndroidView @Inject constructor(
    @IsTablet val isTablet: Boolean
) : ExoPlayerVideoView<ProgramVideoAndroidView, ProgramVideoPresenter>() {

    private lateinit var videoControlBottomBar: PlayerControlBottomBarView
    /**
     * Stays null until prepareMenu finds the show_menu item; while null, hiding and showing
     * interactions do nothing.
     */
    private var interactionsMenu: MenuItem? = null
    private lateinit var textureView: TextureView
    private lateinit var videoPlayer: StyledPlayerView

    override fun bindView(view: View) {
        super.bindView(view)
        videoControlBottomBar = view.findViewById(R_2.id.video_bottom_control)
        videoPlayer = view.findViewById(R_2.id.video_view)
        val frame = view.findViewById<FrameLayout>(R_2.id.exo_content_frame)
        var textureChild: View? = null
        // Takes the first TextureView child of the player's content frame; the cast below throws
        // if the frame holds none.
        for (i in 0..frame.childCount) {
            val child = frame.getChildAt(i)
            if (child is TextureView) {
                textureChild = child
                break
            }
        }
        textureView = textureChild as TextureView
    }

    fun showTrainingNotFinishedToast() {
        Toast.makeText(
            context,
            R_2.string.learn_fin_test_not_fin_err_alert_text,
            Toast.LENGTH_LONG
        ).show()
    }

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        interactionsMenu = toolbar.menu?.findItem(R_2.id.show_menu)
        toolbar.setTitleTextColor(Color.WHITE)
    }

    override fun getMenuResourceId(): Int {
        return R_2.menu.menu_video_interactions
    }

    /**
     * Every item is reported as handled by returning true, but only show_menu reaches the
     * presenter.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R_2.id.show_menu) {
            presenter.onShowMenuClick()
        }
        return true
    }

    /**
     * If interactionTitle is empty, the error view stays visible and the layout's own title is
     * kept; otherwise the error is hidden and the title is shown. Watch sends the type "video",
     * and skip sends null for the same interaction id.
     */
    fun showVideoPopup(interactionTitle: String, interactionId: Int) {
        val builder = MaterialAlertDialogBuilder(context)
        val view = View.inflate(context, R_2.layout.dialog_popup_video_alert, null)
        val errorView: View = view.findViewById(R_2.id.error)
        val titleView: TextView = view.findViewById(R_2.id.title)
        if (!StringUtils.isEmpty(interactionTitle)) {
            errorView.visibility = View.GONE
            titleView.text = interactionTitle
        }
        builder.setView(view).setCancelable(false)
        val dialog = builder.show()
        if (isTablet) {
            resizeDialog(dialog)
        }
        view.findViewById<View>(R_2.id.watch).setOnClickListener {
            presenter.onStartInteraction(
                interactionId,
                "video"
            )
            dialog.dismiss()
        }
        view.findViewById<View>(R_2.id.skip).setOnClickListener {
            presenter.onStartInteraction(
                interactionId,
                null
            )
            dialog.dismiss()
        }
    }

    /**
     * The dialog's only button is start, which forwards the caller's type unchanged. The points
     * line is shown only when scores is above zero, and scores serves as both the plural count and
     * the format argument, e.g. 5 picks the plural form for 5 and inserts 5.
     */
    fun showThinkPopup(interactionId: Int, type: String?, scores: Int) {
        val builder = MaterialAlertDialogBuilder(context)
        val view = View.inflate(context, R_2.layout.dialog_popup_think, null)
        builder.setView(view).setCancelable(false)
        val dialog = builder.show()
        if (isTablet) {
            resizeDialog(dialog)
        }
        if (scores > 0) {
            val scoresText: TextView = view.findViewById(R_2.id.scores_text)
            scoresText.visibility = View.VISIBLE
            scoresText.text = context.quantityString(
                R_2.plurals.learn_points_for_interactive_text,
                scores,
                scores
            )
        }
        view.findViewById<View>(R_2.id.start).setOnClickListener {
            presenter.onStartInteraction(
                interactionId,
                type
            )
            dialog.dismiss()
        }
    }

    /**
     * Copies the window's current attributes so that only the width changes; the width is the
     * smaller of screen width and the dialog_alert dimension, e.g. 720 px screen and 900 px
     * dimension give 720. If the dialog has no window, nothing changes.
     */
    fun resizeDialog(dialog: Dialog) {
        val params = WindowManager.LayoutParams()
        val onScreenWidth: Int = context.resources.displayMetrics.widthPixels
        val dialogWidth: Int = context.resources.getDimensionPixelSize(R_2.dimen.dialog_alert)
        val min: Int = min(onScreenWidth, dialogWidth)
        val window: Window? = dialog.window
        window?.let {
            params.copyFrom(it.attributes)
            params.width = min
            it.attributes = params
        }
    }

    fun setMarkers(timeMsList: List<Long>) {
        // Clearing first makes each call replace the previous markers instead of adding to them;
        // an empty list leaves the bar with no markers.
        videoControlBottomBar.clearMarkers()
        for (timeMs: Long in timeMsList) {
            videoControlBottomBar.addMarker(timeMs)
        }
    }

    fun hideMenuInteractions() {
        interactionsMenu?.let {
            // The item is looked up by id in the toolbar's current menu; if no item has that id,
            // the call changes nothing.
            toolbar.menu.findItem(it.itemId)?.isVisible = false
        }
    }

    fun showMenuInteractions() {
        interactionsMenu?.let {
            toolbar.menu.findItem(it.itemId)?.isVisible = true
        }
    }
}
