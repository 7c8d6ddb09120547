/*
 * Shows one reward's details in a bottom sheet and passes user actions to RewardDetailsPresenter,
 * which drives the screen by calling the public show, hide and set methods. Views are bound lazily
 * by layout id. A tap on the award button hides the keyboard and then calls onRewardActionClick.
 * For a revoke, showCancelSnackbar stores a close callback in closeSnackBarCallback; that callback
 * reports the snackbar's dismissal to the presenter unless the undo action has already replaced it
 * with a no-op. Error codes become notices, and the limit-exceeded code also tells the presenter
 * that the limit is reached.
 */
package com.data.rewards.screens.reward_details

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.R_2
import com.elberex.core.SnackBarAction
import com.elberex.core.bind
import com.elberex.core.data.Reward
import com.elberex.core.data.api.ErrorBean
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.bottom_sheet.BottomSheetView
import com.elberex.core.services.Notifier
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.snackBar
import com.elberex.core.string
import com.elberex.core.toMarkDown
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.image.ElberexImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import javax.inject.Inject
import kotlin.math.abs

/**
 * isTablet decides where the revoke snackbar is placed and how much space it keeps below it.
 */
class RewardDetailsView @Inject constructor(
    val timeHandler: ElberexTimeHandler,
    @IsTablet val isTablet: Boolean,
    val deepLinkHandler: DeepLinkHandler
) : BottomSheetView<RewardDetailsPresenter>() {

    private val commentLayout: LinearLayout by bind(R_2.id.comment_layout)
    private val commentAuthorName: TextView by bind(R_2.id.comment_author_name)
    private val commentText: TextView by bind(R_2.id.comment_text)
    private val rewardCategoryTitle: TextView by bind(R_2.id.reward_category_title)
    private val rewardCategoryName: TextView by bind(R_2.id.reward_category_name)
    private val rewardImg: ElberexImageView by bind(R_2.id.reward_img)
    private val rewardPointsCount: TextView by bind(R_2.id.reward_points_count)
    private val awardButton: ElberexButtonView by bind(R_2.id.award_button)
    private val commentAuthorImage: ElberexImageComponentView by bind(R_2.id.comment_author_image)
    private val rewardObtainedDate: TextView by bind(R_2.id.reward_obtained_date)
    private val rewardTitle: TextView by bind(R_2.id.reward_title)
    private val commentInputLayout: TextInputLayout by bind(R_2.id.comment_input_layout)
    private val rewardPointsLayout: FrameLayout by bind(R_2.id.reward_points_layout)
    private val commentInput: AppCompatEditText by bind(R_2.id.comment_input)
    private val rewardLockedView: ImageView by bind(R_2.id.reward_locked_view)
    private val rewardObtainedDateTitle: TextView by bind(R_2.id.reward_obtained_date_title)
    private val rewardLimitCount: TextView by bind(R_2.id.reward_limit_count)
    private val rewardLimitText: TextView by bind(R_2.id.reward_limit_text)
    private val rewardDescription: TextView by bind(R_2.id.reward_description)

    /**
     * Runs when the revoke snackbar closes. It starts as a no-op, showCancelSnackbar sets it for
     * the reward being revoked, and the undo action resets it so that closing after an undo does
     * not report the revoke to the presenter.
     */
    private var closeSnackBarCallback: (dismissByManual: Boolean) -> Unit = {}

    /**
     * Alpha on the 0 to 255 scale, about 23 percent opacity. It is applied to the points
     * background drawable after that drawable is set.
     */
    private val pointsBackgroundAlpha = 59

    /**
     * The keyboard is hidden before the presenter runs the action, so the comment input's keyboard
     * does not stay open over whatever the action shows next.
     */
    override fun bindView(view: View) {
        awardButton.setOnClickListener {
            hideKeyboard()
            presenter.onRewardActionClick()
        }
    }

    fun showView() = setStateBottomSheet(BottomSheetBehavior.STATE_EXPANDED)

    override fun getLayoutId(): Int = R_2.layout.screen_reward_details

    /**
     * The sheet is not auto-expanded here; showView sets the expanded state explicitly.
     */
    override fun isAutoExpandable(): Boolean = false

    override fun isTransparent(): Boolean = true

    override fun needSaveTranparent(): Boolean = true

    override fun matchParentBottomSheetHeight(): Boolean = true

    /**
     * A non-empty name always wins. With no name, only the assigner types "admin" and "manager"
     * set a label, and any other type leaves the author text as it was. An empty comment hides
     * only the text line; the block with the author stays visible.
     */
    fun showComment(comment: String, name: String?, assignerType: String?) {
        commentLayout.visibility = View.VISIBLE

        if (name.isNullOrEmpty()) {
            if (assignerType == "admin") {
                commentAuthorName.text = context.getText(R_2.string.badges_administrator_text)
            }
            if (assignerType == "manager") {
                commentAuthorName.text = context.getText(R_2.string.profile_manager_title_text)
            }
        } else {
            commentAuthorName.text = name
        }
        if (comment.isEmpty()) {
            commentText.visibility = View.GONE
        } else {
            commentText.visibility = View.VISIBLE
            commentText.text = comment
        }
    }

    fun hideComment() {
        commentLayout.visibility = View.GONE
    }

    fun hideCategoryField() {
        rewardCategoryTitle.visibility = View.GONE
        rewardCategoryName.visibility = View.GONE
    }

    fun setRewardIcon(image: Image) {
        rewardImg.setImage(image)
    }

    /**
     * The plural form is chosen by abs(points), but the signed value is what gets formatted, and
     * "+" is added only for positive values. Worked example: 5 gives "+" followed by the
     * quantity-5 string showing 5. -3 selects the quantity-3 form and shows -3 with its own minus.
     * 0 has no sign.
     */
    fun setPoints(points: Int) {
        val pointsString = String.format(
            Locale.getDefault(),
            "%s%s",
            if (points > 0) "+" else "",
            context.resources.getQuantityString(
                R_2.plurals.achievements_scores,
                abs(points),
                points
            )
        )

        rewardPointsCount.text = pointsString
    }

    /**
     * A null icon is still wrapped in an Image and passed on, so the component decides what to
     * show when there is no file.
     */
    fun setChiefIcon(icon: ApiFile?) {
        commentAuthorImage.setImage(Image(icon))
    }

    fun setRewardedDate(date: Long) {
        rewardObtainedDate.text = timeHandler.getRelativeDateWithTime(context, date)
    }

    /**
     * The description is rendered as markdown. The callback given to toMarkDown asks the presenter
     * to close the screen.
     */
    fun setRewardDescription(description: String) {
        rewardDescription.toMarkDown(description) {
            presenter.onCloseClick()
        }
    }

    fun hideAwardButton() {
        awardButton.visibility = View.GONE
    }

    fun setRewardTextAwardToButton() {
        awardButton.text = context.getString(R_2.string.myteam_to_award_text)
    }

    fun setRewardTextFineToButton() {
        awardButton.text = context.getString(R_2.string.myteam_to_warn_text)
    }

    fun setRevokeTextToButton() {
        awardButton.text = context.getString(R_2.string.myteam_revoke_award_text)
    }

    /**
     * On a tablet the snackbar is bottom-aligned with 16dp of bottom space. On a phone it is
     * start- and bottom-aligned with 100dp. A score of 0 counts as an award, not a warning, when
     * choosing the confirmation text.
     */
    fun showCancelSnackbar(reward: Reward) {

        val gravity: Int = (if (isTablet) {
            Gravity.BOTTOM
        } else {
            Gravity.START or Gravity.BOTTOM
        })

        val margin = dpToPx(if (isTablet) 16f else 100f)

        closeSnackBarCallback = { dismissByManual ->
            presenter.onSnackbarClose(dismissByManual, reward)
        }

        val text = if (reward.scores >= 0) {
            context.string(R_2.string.myteam_press_again_to_revoke_award_confirmation_text)
        } else {
            context.string(R_2.string.myteam_press_again_to_revoke_warning_confirmation_text)
        }
        // onClose calls through the field rather than a captured lambda, so the reset made by the
        // undo action takes effect when the snackbar then closes.
        root.snackBar(
            message = text,
            action = SnackBarAction(
                context.getString(R_2.string.common_undo_text)
            ) {
                // Undo asks the presenter to cancel the revoke and clears the close callback, so
                // the later close event does nothing.
                presenter.onCancelRevoke(reward)
                closeSnackBarCallback = {}
            },
            gravity = gravity,
            bottomSpace = margin,
            onClose = { dismissByManual -> closeSnackBarCallback(dismissByManual) }
        )
    }

    /**
     * Only codes 8000 to 8003 produce a notice; any other code is ignored here. Code 8003 also
     * updates the presenter's limit state after the notice.
     */
    fun handleError(error: ErrorBean<Any>) {
        when (error.code) {
            8000 -> Notifier.notify(
                root,
                R_2.string.achievements_unable_to_award_to_user_error_text,
                Notifier.Length.LONG
            )

            8001 -> Notifier.notify(
                root,
                R_2.string.achievements_badge_is_not_available_for_user_error_text,
                Notifier.Length.LONG
            )

            8002 -> Notifier.notify(
                root,
                R_2.string.achievements_badge_toast_error_badge_is_not_available_for_user,
                Notifier.Length.LONG
            )

            8003 -> {
                Notifier.notify(
                    root,
                    R_2.string.myteam_badges_limit_exceeded_error_text,
                    Notifier.Length.LONG
                )
                presenter.setupLimitReached()
            }
        }
    }

    fun setRewardTitle(name: String?) {
        rewardTitle.text = name
    }

    fun showConnectionError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun showEditCommentView() {
        commentInputLayout.visibility = View.VISIBLE
    }

    fun hideEditCommentView() {
        commentInputLayout.visibility = View.GONE
    }

    /**
     * The alpha is set after the new drawable is assigned, because setting it earlier would change
     * only the drawable being replaced. The points text is coloured to match.
     */
    fun setPositivePointsBackground() {
        rewardPointsLayout.background = ContextCompat.getDrawable(
            context,
            R_2.drawable.reward_scores_positive_background
        )
        rewardPointsLayout.background.alpha = pointsBackgroundAlpha
        rewardPointsCount.setTextColor(ContextCompat.getColor(context, R_2.color.secondary))
    }

    /**
     * Mirrors setPositivePointsBackground with the negative drawable and colour, and uses the same
     * alpha.
     */
    fun setNegativePointsBackground() {
        rewardPointsLayout.background = ContextCompat.getDrawable(
            context,
            R_2.drawable.reward_scores_negative_background
        )
        rewardPointsLayout.background.alpha = pointsBackgroundAlpha

        rewardPointsCount.setTextColor(ContextCompat.getColor(context, R_2.color.wrong))
    }

    /**
     * Surrounding whitespace is removed, so input made only of spaces returns an empty string.
     */
    fun getComment(): String {
        return commentInput.text.toString().trim()
    }

    /**
     * The icon is tinted with a translucent colour and a lock overlay is shown on top of it.
     */
    fun lockRewardIcon() {
        rewardImg.setColorFilter(ContextCompat.getColor(context, R_2.color.surfaceTransparent))

        rewardLockedView.visibility = View.VISIBLE
    }

    fun hideRewardedTitle() {
        rewardObtainedDateTitle.visibility = View.GONE
    }

    fun showRewardedTitle() {
        rewardObtainedDateTitle.visibility = View.VISIBLE
    }

    fun hideRewardedDate() {
        rewardObtainedDate.visibility = View.GONE
    }

    fun showRewardedDate() {
        rewardObtainedDate.visibility = View.VISIBLE
    }

    fun setCategory(name: String) {
        rewardCategoryTitle.visibility = View.VISIBLE
        rewardCategoryName.visibility = View.VISIBLE
        rewardCategoryName.text = name
    }

    fun showAwardButton() {
        awardButton.visibility = View.VISIBLE
    }

    fun showWarnSuccessFullyAdded() {
        Notifier.notify(root, R_2.string.myteam_warn_successful_text, Notifier.Length.LONG)
    }

    fun showAwardSuccessFullyAdded() {
        Notifier.notify(root, R_2.string.myteam_award_successful_text, Notifier.Length.LONG)
    }

    /**
     * count both selects the plural form and fills its number. typeReward picks the label through
     * showLimitTexts.
     */
    fun showLimitCount(count: Int, typeReward: Int) {
        showLimitTexts(typeReward)

        rewardLimitCount.text = activity.resources.getQuantityString(
            R_2.plurals.common_d_counter_text,
            count,
            count
        )
    }

    fun hideLimitCount() {
        rewardLimitText.visibility = View.GONE
        rewardLimitCount.visibility = View.GONE
    }

    /**
     * Builds the quantity-0 counter text and appends ", " plus the limit-reached text, so the
     * reached state appears on the count line itself.
     */
    fun showLimitZeroCount(typeReward: Int) {
        showLimitTexts(typeReward)
        val limitZeroCount =
            activity.resources.getQuantityString(R_2.plurals.common_d_counter_text, 0, 0)

        rewardLimitCount.text = limitZeroCount + ", " + activity
            .string(R_2.string.myteam_limit_reached_text)
    }

    /**
     * Makes both limit views visible before the caller writes the count text. hideLimitCount
     * undoes this.
     */
    private fun showLimitTexts(typeReward: Int) {
        rewardLimitText.visibility = View.VISIBLE
        rewardLimitCount.visibility = View.VISIBLE

        // 1 denotes a badge award, anything else a warning
        val reward: CharSequence = if (typeReward == 1) {
            activity.string(R_2.string.myteam_badges_limit_text)
        } else {
            activity.string(R_2.string.myteam_warns_limit_text)
        }

        rewardLimitText.text = reward
    }

    /**
     * Makes the whole root view visible.
     */
    fun showCard() {
        root.visibility = View.VISIBLE
    }

    /**
     * Hides the sheet through its state, the counterpart of showView.
     */
    fun hideBottomSheet() = setStateBottomSheet(BottomSheetBehavior.STATE_HIDDEN)
}
