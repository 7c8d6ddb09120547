/*
 * Shows one of several fixed status markers as the background of an image view, chosen through
 * setStatus or its one-line wrappers. Every status except NONE makes the view visible and sets its
 * drawable. NONE only sets GONE and leaves the last background in place. The status itself is not
 * stored, so the view's only state is what was last applied.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.elberex.core.R

class SuccessIndicatorComponentView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attr, defStyleAttr) {

    init {
        // In the layout editor the success marker is drawn for preview. The visibility from the
        // layout attributes is saved first and then restored, because setSuccess forces VISIBLE.
        if (isInEditMode) {
            val visibility = visibility
            setSuccess()
            setVisibility(visibility)
        }
    }

    enum class Status {
        SUCCESS,
        FAILURE,
        PROGRESS,
        NONE,
        SUCCESS_GLOBAL,
        FAILURE_GLOBAL,
        NEW,
        LOCKED
    }

    fun setStatus(status: Status) {
        // Paired statuses differ only by drawable: SUCCESS and FAILURE use the bordered icons,
        // while SUCCESS_GLOBAL and FAILURE_GLOBAL use the plain ones.
        when (status) {
            Status.SUCCESS -> {
                setVisibility(VISIBLE)
                setBackgroundResource(R.drawable.ic_success_with_border)
            }
            Status.FAILURE -> {
                setVisibility(VISIBLE)
                setBackgroundResource(R.drawable.ic_wrong_with_border)
            }
            Status.PROGRESS -> {
                setVisibility(VISIBLE)
                setBackgroundResource(R.drawable.ic_in_progress_with_border)
            }
            Status.SUCCESS_GLOBAL -> {
                setVisibility(VISIBLE)
                setBackgroundResource(R.drawable.ic_success)
            }
            Status.FAILURE_GLOBAL -> {
                setVisibility(VISIBLE)
                setBackgroundResource(R.drawable.ic_wrong)
            }
            Status.NEW -> {
                setVisibility(VISIBLE)
                setBackgroundResource(R.drawable.ic_new_marker)
            }
            Status.LOCKED -> {
                setVisibility(VISIBLE)
                setBackgroundResource(R.drawable.ic_lock_with_border)
            }
            Status.NONE -> {
                setVisibility(GONE)
            }
        }
    }

    fun setSuccess() {
        setStatus(Status.SUCCESS)
    }

    fun setFailure() {
        setStatus(Status.FAILURE)
    }

    fun setInProgress() {
        setStatus(Status.PROGRESS)
    }

    fun setSuccessGlobal() {
        setStatus(Status.SUCCESS_GLOBAL)
    }

    fun setFailureGlobal() {
        setStatus(Status.FAILURE_GLOBAL)
    }

    fun setLocked() {
        setStatus(Status.LOCKED)
    }

    fun clear() {
        setStatus(Status.NONE)
    }

    fun setNew() {
        setStatus(Status.NEW)
    }

}
