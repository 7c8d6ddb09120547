package com.data.rewards.screens.reward_details

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * A reward's details as a bottom sheet: what it is, when and by whom it was given, and (for a
 * manager) awarding it, giving it as a warning or revoking it. Opened by a badge id alone (a
 * link), it loads the badge first and then shows it.
 */
class RewardDetailsScreen @Inject constructor(
    presenter: RewardDetailsPresenter,
    view: RewardDetailsView,
    interactor: RewardDetailsInteractor
) : Screen<BaseRouter, RewardDetailsPresenter, RewardDetailsView, RewardDetailsInteractor, RewardDetailsArguments>(
    presenter, view, interactor
) {

    private var loading: Disposable? = null

    override fun onCreate() {
        super.onCreate()
        val args = arguments ?: return
        val badgeId = args.badgeId
        if (args.reward.id > 0 || badgeId == null) return
        loading = interactor.getReward(badgeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reward ->
                setArguments(RewardDetailsArguments(reward, args.rewardAction, args.userId, badgeId, args.managerId, args.groupId))
            }, {
                view.showConnectionError()
            })
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }
}
