/*
 * Shows a transparent overlay with two animated entries, award and warn, plus a close button, and
 * forwards every tap to RewardSelectTypePresenter. The award and warn entries each call
 * presenter.back() first and then the matching category handler. The close button and the
 * surrounding container both go to onCloseClick. The entry animations start once in bindView,
 * right after the listeners are attached.
 */
package com.data.rewards.screens.reward_select_type

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.elberex.core.R_2
import com.elberex.core.bind
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class RewardSelectTypeAndroidView : AndroidView<RewardSelectTypePresenter>() {

    private val award by bind<ImageView>(R_2.id.award)
    private val awardLayout by bind<LinearLayout>(R_2.id.award_layout)
    private val warn by bind<ImageView>(R_2.id.warn)
    private val warnLayout by bind<LinearLayout>(R_2.id.warn_layout)
    private val close by bind<FloatingActionButton>(R_2.id.close)
    private val fabsContainer by bind<FrameLayout>(R_2.id.fabs_container)

    override fun getLayoutId() = R_2.layout.screen_fabs

    override fun isTransparent() = true

    override fun bindView(view: View) {
        awardLayout.setOnClickListener {
            presenter.back()
            presenter.onAwardClick()
        }
        warnLayout.setOnClickListener {
            presenter.back()
            presenter.onWarnClick()
        }
        close.setOnClickListener { presenter.onCloseClick() }
        // Taps on the empty area around the buttons dismiss the overlay the same way as the close
        // button.
        fabsContainer.setOnClickListener { presenter.onCloseClick() }

        awardLayout.startAnimation(AnimationUtils.loadAnimation(activity, R_2.anim.anim_fab_assign))
        warnLayout.startAnimation(AnimationUtils.loadAnimation(activity, R_2.anim.anim_fab_warn))
        award.startAnimation(AnimationUtils.loadAnimation(activity, R_2.anim.anim_fab_icon))
        warn.startAnimation(AnimationUtils.loadAnimation(activity, R_2.anim.anim_fab_icon))
    }
}
