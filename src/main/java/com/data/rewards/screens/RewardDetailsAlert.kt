/*
 * Builds the reward dialog inside show(reward). It drops the title bar, inflates the layout, wires
 * the close button and shows the dialog, then fills each view from the reward. onCreate only
 * clears the window background. The content views are set and filled only in show(reward), so the
 * dialog must be opened through that method rather than the plain show().
 */
package com.data.rewards.screens

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.color
import com.elberex.core.data.Reward
import com.elberex.core.quantityString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.image.ElberexImageView
import java.util.Locale

/**
 * A reward shown in a dialog (read only): icon, name, scores, description and, when it was given,
 * the date and the comment. A link in the description is followed and closes the dialog.
 */
class RewardDetailsAlert(
    context: Context,
    private val timeHandler: ElberexTimeHandler,
    private val deepLinkHandler: DeepLinkHandler
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs when the dialog is first shown, inside super.show() below. The transparent
        // background means only the inflated layout is drawn, not the window's default frame.
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    fun show(reward: Reward) {
        // The title feature is requested before setContentView, and both run before super.show().
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R_2.layout.dialog_reward_details)
        findViewById<View>(R_2.id.close).setOnClickListener { dismiss() }
        // The views are filled after super.show(). findViewById can reach them here because
        // setContentView has already run.
        super.show()

        val icon = findViewById<ElberexImageView>(R_2.id.top_image)
        icon.setImage(Image(reward.icon).apply { medium = reward.icon })
        // An awarded reward shows its icon untinted. Any other reward gets the surfaceTransparent
        // colour filter.
        if (reward.isAwarded) icon.colorFilter = null
        else icon.setColorFilter(color(context, R_2.color.surfaceTransparent))

        findViewById<TextView>(R_2.id.title).text = reward.name
        // Positive scores get a leading plus; zero and negative ones are shown as the plural
        // string gives them. For example, 5 becomes "+" followed by the quantity text for 5, and
        // -3 gets no prefix.
        findViewById<TextView>(R_2.id.scores).text = String.format(
            Locale.getDefault(),
            "%s%s",
            if (reward.scores > 0) "+" else "",
            quantityString(context, R_2.plurals.achievements_scores, reward.scores, reward.scores)
        )
        // The description is parsed as HTML and handed, with its text view, to the deep link
        // handler. The callback given dismisses the dialog.
        deepLinkHandler.handle(findViewById(R_2.id.description), Html.fromHtml(reward.description)) { dismiss() }

        val date = findViewById<TextView>(R_2.id.date)
        val awardDate = reward.awardDate
        // The date row needs both an awarded reward and a known award date. Otherwise it is
        // removed from the layout with GONE.
        if (reward.isAwarded && awardDate != null) {
            date.visibility = View.VISIBLE
            date.text = timeHandler.getRelativeDateWithTime(context, awardDate)
        } else {
            date.visibility = View.GONE
        }
        val comment = findViewById<TextView>(R_2.id.comment)
        // An empty or null comment hides the row. The text is still assigned, so a null comment
        // leaves the view blank.
        comment.visibility = if (reward.comment.isNullOrEmpty()) View.GONE else View.VISIBLE
        comment.text = reward.comment
    }
}
