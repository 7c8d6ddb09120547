/*
 * Shows a task's optional image and markdown description inside a bottom sheet that sits on a
 * transparent screen. Swiping the sheet down to hidden, tapping close, or firing the description's
 * markdown callback all leave the screen. The image area is shown only when the argument image has
 * a size, and tapping it opens the full-image screen. Content comes only from the Arguments class
 * below.
 */
package com.elberex.core.screens.tasks.task_details_info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.gone
import com.elberex.core.setImage
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.toMarkDown
import com.elberex.core.toModel
import com.elberex.core.visible
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.IsTransparentScreen
import com.google.android.material.bottomsheet.BottomSheetBehavior

@IsTransparentScreen(save = true)
open class TasksDetailsAboutScreen: ElberexScreen(), ContentScreen {

    /**
     * The view is inflated with attachToRoot false, so the screen framework attaches it to the
     * container.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
            layoutInflater.inflate(R_2.layout.screen_tasks_details_about_frame, container, false)

    /**
     * The image may be null, and in that case only the description is shown.
     */
    class Arguments(
        val image: Image?,
        val description: String
    ): ScreenArguments

    override fun onCreate() {
        val bottomSheet = root.findViewById<LinearLayout>(R_2.id.bottom_sheet)
        val imageView = root.findViewById<ImageView>(R_2.id.image)
        val imageLayout = root.findViewById<View>(R_2.id.image_layout)
        val description = root.findViewById<TextView>(R_2.id.description)
        val close = root.findViewById<View>(R_2.id.close)

        bottomSheet.let { layout ->
            val bottomSheetBehavior = BottomSheetBehavior.from(layout).apply {
                isHideable = true
                skipCollapsed = true

                addBottomSheetCallback(
                    object: BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) = when(newState) {
                            // Reaching the hidden state pops the screen, so a swipe-away does not
                            // leave an empty transparent screen behind.
                            BottomSheetBehavior.STATE_HIDDEN -> navigate(
                                Navigation.Back()
                            )

                            else -> Unit
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
                    }
                )
            }

            // The sheet height is known only after layout
            root.post {
                // Setting the peek height to the full measured height makes the sheet open fully
                // expanded, with the change animated.
                bottomSheetBehavior.setPeekHeight(layout.height, true)
            }
        }

        close.setOnClickListener {
            navigate(
                Navigation.Back()
            )
        }

        // The image area starts hidden, so a missing or zero-size image leaves no blank space.
        imageLayout.gone()

        (arguments as? Arguments)?.let { arguments ->
            arguments.image
                ?.takeIf { it.hasAnySize() }
                ?.let { image ->
                    imageLayout.visible()
                    imageView.setImage(image.toModel())

                    imageLayout.setOnClickListener {
                        navigate(
                            BaseRouter.navigateToFullImageScreen(
                                image
                            )
                        )
                    }
                }

            // Here the markdown callback goes back through presenter.back(), while the close
            // button and the swipe path call navigate(Navigation.Back()).
            description.toMarkDown(arguments.description) {
                presenter.back()
            }
        }
    }
}
