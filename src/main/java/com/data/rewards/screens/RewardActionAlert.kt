/*
 * Modal dialog that shows a Reward's icon, name, HTML description and signed score, takes a
 * free-text comment, and hands that comment to a callback when the assign button is tapped.
 * Callers go through show(), which inflates and wires the layout in prepare, shows the window,
 * then fills the views in setItem. Between onStart and onStop the dialog listens to two sources:
 * comment edits, which retint the comment field, and keyboard visibility, which hides or restores
 * the header views. Cancel, a handled deep link in the description, or a click that reaches the
 * content root dismisses it.
 */
package com.data.rewards.screens

import android.app.Activity
import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.TextView

import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.color
import com.elberex.core.data.Reward
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.image.ElberexImageView

import java.util.Locale

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

class RewardActionAlert(
    private val activity: Activity,
    private val deepLinkHandler: DeepLinkHandler
) : Dialog(activity), TextWatcher, KeyboardVisibilityEventListener {

    /**
     * Assigned in prepare; onStart, onStop and setItem all dereference it, so prepare must run
     * before the dialog is shown.
     */
    private lateinit var comment: TextView
    /**
     * Handle from the registration in onStart, released in onStop so each show/hide cycle
     * registers exactly once.
     */
    private var keyboardListener: Unregistrar? = null

    // Header views are hidden while the keyboard is open
    private fun Boolean.viewVisibility(): Int = if (this) View.GONE else View.VISIBLE

    /**
     * Invoked by the listener registered in onStart; the ids looked up here belong to the layout
     * set in prepare.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        findViewById<View>(R_2.id.scores).visibility = isOpen.viewVisibility()
        val titleView = findViewById<View>(R_2.id.title)
        titleView.visibility = isOpen.viewVisibility()

        val descriptionView = findViewById<View>(R_2.id.description)
        descriptionView.visibility = isOpen.viewVisibility()
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * Tints the comment background with the secondary color while it has text and back to the
     * background color once cleared, e.g. typing one character switches it, deleting it switches
     * back.
     */
    override fun onTextChanged(commentText: CharSequence, start: Int, before: Int, count: Int) {
        comment.background.setColorFilter(
            color(
                context,
                if (commentText.isEmpty()) R_2.color.background else R_2.color.secondary
            ), PorterDuff.Mode.SRC_IN
        )
    }

    private fun prepare(cb: (String) -> Unit) {
        // requestWindowFeature is only allowed before content is set, so it runs on the first
        // prepare only; once comment is initialized the window already has content and a second
        // request would throw.
        if (!::comment.isInitialized) requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The layout is re-set on every show, so listeners and the comment reference are rebound
        // to fresh views and text from an earlier show is not kept.
        setContentView(R_2.layout.dialog_reward_assign)
        findViewById<View>(android.R.id.content).setOnClickListener { dismiss() }
        findViewById<TextView>(R_2.id.cancel).setOnClickListener { dismiss() }
        comment = findViewById(R_2.id.comment)
        // Starting tint matches the empty-text branch of onTextChanged.
        comment.background.setColorFilter(
            color(
                context,
                R_2.color.background
            ), PorterDuff.Mode.SRC_IN
        )
        // Dismisses first, then passes the comment text (an empty string if nothing was typed) to
        // the callback captured for this show.
        findViewById<TextView>(R_2.id.assign).setOnClickListener {
            dismiss()
            cb(findViewById<TextView>(R_2.id.comment).text.toString())
        }
    }

    /**
     * prepare runs before super.show so that onStart, triggered by showing, finds comment set and
     * attaches listeners to the current views.
     */
    fun show(item: Reward, cb: (String) -> Unit) {
        prepare(cb)
        super.show()
        setItem(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the default dialog window background so only what the layout draws is visible.
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    override fun onStart() {
        super.onStart()
        comment.addTextChangedListener(this)
        // Registered against the host activity; paired with unregister in onStop.
        keyboardListener = KeyboardVisibilityEvent.registerEventListener(activity, this)
    }

    override fun onStop() {
        super.onStop()
        comment.removeTextChangedListener(this)
        keyboardListener?.unregister()
    }

    fun setItem(item: Reward) {
        // Only the medium size is filled, from the reward's icon, which may be null.
        val image = Image()
        image.medium = item.icon

        val topImage = findViewById<ElberexImageView>(R_2.id.top_image)
        topImage.setImage(image)
        // A positive score picks the award text; zero or a negative score picks the warn text,
        // e.g. 5 → award, 0 or -2 → warn.
        findViewById<TextView>(R_2.id.assign).text = when {
            item.scores > 0 -> string(context, R_2.string.myteam_to_award_text)
            else -> string(context, R_2.string.myteam_to_warn_text)
        }
        findViewById<TextView>(R_2.id.title).text = item.name
        val description = findViewById<TextView>(R_2.id.description)


        // The description is parsed as HTML and handed to the deep-link handler, which dismisses
        // the dialog when it handles a link.
        deepLinkHandler.handle(
            description,
            Html.fromHtml(item.description),
            onDeepLinkHandling = {
                dismiss()
            }
        )
        // A "+" prefix is added only for positive scores, e.g. 10 becomes "+" followed by the
        // plural text for 10; for 0 or negatives nothing is prepended to the plural text.
        findViewById<TextView>(R_2.id.scores).text = String.format(
            Locale.getDefault(),
            "%s%s",
            if (item.scores > 0) "+" else "",
            quantityString(context, R_2.plurals.achievements_scores, item.scores, item.scores)
        )
        val awarded = item.isAwarded
        // Awarded rewards show the icon unfiltered; unawarded ones with an icon get a
        // surfaceTransparent overlay; unawarded ones without an icon keep whatever filter the view
        // already had.
        if (awarded) {
            topImage.colorFilter = null
        } else if (item.icon != null) {
            topImage.setColorFilter(color(context, R_2.color.surfaceTransparent))
        }
        // Moves focus onto the scores view so the comment field does not start focused.
        comment.clearFocus()
        findViewById<TextView>(R_2.id.scores).requestFocus()
    }
}
