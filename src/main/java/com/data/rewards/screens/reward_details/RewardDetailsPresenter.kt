/*
 * Drives the reward details screen from RewardDetailsArguments: setArguments fills the view, and
 * rewardAction decides whether the button awards, fines, revokes or is hidden. Awarding and fining
 * call the interactor at once and close the screen on success. Revoking is deferred: the reward is
 * marked not awarded and its assignment id is stored in the revoked repository while a snackbar is
 * shown. onSnackbarClose then either sends the revoke or restores the controls, and onCancelRevoke
 * undoes the local change. Successful server changes fire UpdateUserInfo on the event bus.
 */
package com.data.rewards.screens.reward_details

import com.data.rewards.screens.RevokedRewardsRepository
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Reward
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.MyTeamEventBus
import com.elberex.core.events.RefreshRewards
import com.elberex.core.events.UpdateUserInfo
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.getModuleConfiguration
import com.elberex.screens.types.base.presenter.Presenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RewardDetailsPresenter @Inject constructor(
    private val eventBus: MyTeamEventBus,
    private val userStorage: UserStorage
) : Presenter<BaseRouter, RewardDetailsView, RewardDetailsInteractor, RewardDetailsArguments>() {

    /**
     * Stays -1 until setArguments receives a reward with a positive id.
     */
    var badgeId = -1
    
    /**
     * Holds assignment ids added when a revoke starts and removed once it succeeds or is
     * cancelled.
     */
    private val revokedRewardsRepository: RevokedRewardsRepository =
        BaseApp.getApplication().assembly.getInstance(RevokedRewardsRepository::class.java)

    private val analyticService: MyTeamAnalyticService =
        BaseApp.getApplication().assembly.getInstance(MyTeamAnalyticService::class.java)

    /**
     * Runs on the main dispatcher and is used only to launch dropIsNew.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    override fun setArguments(arguments: RewardDetailsArguments?) {
        super.setArguments(arguments)
        // Arguments are stored by super in every case, but nothing is drawn unless the view is
        // constructed and the reward id is positive; the badge-only constructor's empty Reward is
        // one such case that draws nothing.
        if (arguments != null && view.isConstructed()) {
            if (arguments.reward.id > 0) {
                view.showCard()
                badgeId = arguments.reward.id
                setupView(arguments.reward)
                // A new reward with an assignment id is reported under this module's id; a new
                // reward without one sends nothing.
                if (arguments.reward.isNew) {
                    arguments.reward.assignmentId?.let {
                        coroutineScope.launch {
                            interactor.dropIsNew(getModuleConfiguration().id, it)
                        }
                    }
                }
                view.showView()
            }
        }
    }

    /**
     * Fills the fields common to every action first, then lets rewardAction set up the button and
     * the awarded header.
     */
    private fun setupView(reward: Reward) {
        if (reward.isAwarded) {
            view.showComment(
                reward.comment ?: "",
                reward.assignerName ?: "",
                reward.assignerType,
            )
            view.setChiefIcon(reward.assignerAvatar)
        }
        // Builds an Image from the icon and also sets its medium size to the same value.
        view.setRewardIcon(Image(reward.icon).apply {
            medium = reward.icon
        })
        view.setRewardDescription(reward.description)
        view.setRewardTitle(reward.name)
        view.setPoints(reward.scores)
        // Zero points count as positive.
        if (reward.scores >= 0) {
            view.setPositivePointsBackground()
        } else {
            view.setNegativePointsBackground()
        }
        // hideCategory wins over a present category name; if there is neither, the category field
        // is left unchanged.
        if (reward.hideCategory) {
            view.hideCategoryField()
        } else if (reward.categoryName != null) {
            view.setCategory(reward.categoryName ?: "")
        }
        // Reward actions: -1 awarded reward that may be revoked, 0 view only, 1 award, 2 fine
        when (arguments.rewardAction) {
            -1 -> {
                // Revoke is offered only if the reward is awarded, can be rejected, a manager or
                // group id was given, and the device is online; for example, an awarded reward
                // opened offline gets no button.
                if (!reward.isAwarded) {
                    view.lockRewardIcon()
                    view.hideRewardedTitle()
                    view.hideAwardButton()
                } else {
                    // Without an award date, the rewarded title and date are left unchanged.
                    reward.awardDate?.let {
                        view.showRewardedTitle()
                        view.showRewardedDate()
                        view.setRewardedDate(it)
                    }
                    if (reward.canReject && isUserBoss() && interactor.isOnline()) {
                        view.setRevokeTextToButton()
                        view.showAwardButton()
                    } else {
                        view.hideAwardButton()
                    }
                }
            }
            // Actions 1 and 2 differ only in the button text; prepareViewForAssign applies the
            // count limit.
            1 -> {
                view.setRewardTextAwardToButton()
                prepareViewForAssign(reward)
            }
            2 -> {
                view.setRewardTextFineToButton()
                prepareViewForAssign(reward)
            }
            // An action outside -1..2 matches no branch, so the button and header keep whatever
            // state they had before.
            0 -> {
                view.hideAwardButton()
                if (!reward.isAwarded) {
                    view.lockRewardIcon()
                    view.hideRewardedTitle()
                } else {
                    reward.awardDate?.let {
                        view.showRewardedTitle()
                        view.showRewardedDate()
                        view.setRewardedDate(it)
                    }
                }
            }
        }
    }

    /**
     * Decides from the arguments, not the stored role: any non-null manager or group id counts.
     */
    private fun isUserBoss() = arguments.managerId != null || arguments.groupId != null

    /**
     * With a limited reward and remainCount 0, the zero-limit notice replaces the button and
     * comment editor; remainCount 3 shows the count, the button and the editor.
     */
    private fun prepareViewForAssign(reward: Reward) {
        view.hideRewardedTitle()
        view.hideRewardedDate()
        view.hideComment()
        if (reward.isLimited) {
            if (reward.remainCount > 0) {
                view.showLimitCount(reward.remainCount, arguments.rewardAction)
                view.showAwardButton()
                view.showEditCommentView()
            } else {
                view.showLimitZeroCount(arguments.rewardAction)
                view.hideAwardButton()
            }
        } else {
            view.showAwardButton()
            view.showEditCommentView()
            view.hideLimitCount()
        }
    }

    /**
     * Puts the screen into the exhausted-limit state and asks listeners to refresh their reward
     * lists.
     */
    fun setupLimitReached() {
        view.hideRewardedTitle()
        view.hideRewardedDate()
        view.hideComment()
        view.hideEditCommentView()
        view.showLimitZeroCount(arguments.rewardAction)
        view.hideAwardButton()
        eventBus.fireEventOnUiThread(RefreshRewards())
    }

    fun onCloseClick() {
        back()
    }

    fun onSnackbarClose(byUser: Boolean, reward: Reward) {
        // byUser false sends the pending revoke to the server; true restores the awarded controls
        // without any request. A missing assignment id sends id 0.
        if (!byUser) {
            val id = reward.assignmentId ?: 0
            addDisposable(
                interactor.revokeAward(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { response, throwable ->
                        if (throwable != null) {
                            // On any error, the reward stays marked not awarded and its id stays
                            // in the revoked repository.
                            view.showConnectionError()
                        } else if (response.isError) {
                            view.handleError(response.error)
                        } else if (response.success != null) {
                            // Only a non-null success refreshes user info and clears the pending
                            // id.
                            eventBus.fireEventOnUiThread(UpdateUserInfo())
                            revokedRewardsRepository.remove(id)
                        }
                    }
            )
        } else {
            view.showAwardButton()
            view.showRewardedDate()
            view.showRewardedTitle()
        }
    }

    /**
     * Reverses the local part of a revoke started in onRewardActionClick.
     */
    fun onCancelRevoke(reward: Reward) {
        reward.isAwarded = true
        revokedRewardsRepository.remove(reward.assignmentId ?: 0)
        eventBus.fireEventOnUiThread(UpdateUserInfo())
    }

    fun getDescription(): String =
        arguments.reward.description

    fun onRewardActionClick() {
        // Does nothing when userId is null.
        arguments.userId?.let { userId ->
            val reward = arguments.reward
            when {
                arguments.rewardAction == 1 || arguments.rewardAction == 2 -> {
                    analyticService.sendGiveBadgeEvent()
                    // The hierarchy event fires only when a manager id is given and differs from
                    // the stored user's id.
                    if (arguments?.managerId != null && userStorage.getUser().id != arguments.managerId) {
                        analyticService.sendGiveBadgeHierarchyEvent()
                    }
                    addDisposable(
                        interactor.assignReward(reward.id, userId, view.getComment())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe {
                                // doFinally hides the progress after both success and error.
                                view.fadeInProgress()
                            }
                            .doFinally {
                                view.fadeOutProgress()
                            }
                            .subscribe { response, throwable ->
                                if (throwable != null) {
                                    view.showConnectionError()
                                } else if (response.isError) {
                                    view.handleError(response.error)
                                } else if (response.success != null) {
                                    eventBus.fireEventOnUiThread(UpdateUserInfo())

                                    // A negative score is reported as a warning; zero or more is
                                    // reported as an award.
                                    if (reward.scores < 0)
                                        view.showWarnSuccessFullyAdded()
                                    else
                                        view.showAwardSuccessFullyAdded()

                                    // Changes the Reward held in the arguments in place.
                                    if (reward.isLimited) {
                                        reward.remainCount -= 1
                                    }

                                    router.back()
                                }
                            }
                    )
                }
                arguments.rewardAction == -1 -> {
                    // No server call happens here; the revoke is sent only from onSnackbarClose.
                    analyticService.sendCancelBadgeEvent()
                    if (arguments?.managerId != null && userStorage.getUser().id != arguments.managerId) {
                        analyticService.sendCancelBadgeHierarchyEvent()
                    }
                    // The local state changes before the snackbar appears, so cancelling must go
                    // through onCancelRevoke to restore it.
                    reward.isAwarded = false
                    revokedRewardsRepository.add(reward.assignmentId ?: 0, true)
                    view.hideBottomSheet()
                    view.showCancelSnackbar(reward)
                }
            }
        }
    }
}
