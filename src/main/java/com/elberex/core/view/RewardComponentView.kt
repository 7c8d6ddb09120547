/*
 * Shows one reward tile. Each constructor inflates the reward_component layout as a single child,
 * and the child views are looked up lazily by id on first use. setMaterial reads the optional
 * components of a ComponentData, keyed by their class. It turns their presence or absence into
 * badge visibility, the image tint, the score and name text, and the category label. Visibility,
 * tint and texts are set again on every call, but the score colour only changes when a title
 * component is present.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.elberex.core.R_2
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.components.setComponent
import com.elberex.core.view.image.ElberexImageView

class RewardComponentView : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        // The layout is inflated with a null parent and then added, so its root becomes this
        // FrameLayout's only child, and the lazy lookups below search inside it.
        addView(View.inflate(context, R_2.layout.reward_component, null))
    }

    /**
     * These are lazy so that each lookup runs after init has added the inflated layout. Each view
     * is then found once and cached.
     */
    private val isNew by lazy { findViewById<TextView>(R_2.id.is_new) }
    private val comment by lazy { findViewById<AppCompatImageView>(R_2.id.comment) }
    private val lock by lazy { findViewById<AppCompatImageView>(R_2.id.lock) }
    private val image by lazy { findViewById<ElberexImageView>(R_2.id.image) }
    private val score by lazy { findViewById<TextView>(R_2.id.score) }
    private val name by lazy { findViewById<TextView>(R_2.id.name) }
    private val category by lazy { findViewById<TextView>(R_2.id.category) }

    fun setMaterial(material: ComponentData) {
        // A badge shows only when its key maps to an instance of that component type. A missing
        // key or a value of another type hides it.
        isNew.isVisible = material.data[IsNewComponent::class.java] as? IsNewComponent != null
        comment.isVisible = material.data[HasCommentComponent::class.java] as? HasCommentComponent != null
        lock.isVisible = material.data[IsLockComponent::class.java] as? IsLockComponent != null
        // A locked reward gets a surfaceTransparent tint over its image. Otherwise any tint left
        // from an earlier binding is removed.
        if (material.data[IsLockComponent::class.java] as? IsLockComponent != null) {
            image.setColorFilter(ContextCompat.getColor(context, R_2.color.surfaceTransparent))
        } else {
            image.colorFilter = null
        }
        image.setComponent(material)
        val titleComponent = (material.data[TitleDescriptionComponent::class.java] as? TitleDescriptionComponent)
        // Without a title component, score and name are cleared.
        if (titleComponent != null) {
            score.text = titleComponent.title
            name.text  = titleComponent.description
            // The colour comes from the component's descriptionColor resource. It is not reset
            // when the component is absent, so the score keeps the last colour it was given.
            score.setTextColor(ContextCompat.getColor(context, titleComponent.descriptionColor))
        } else {
            score.text = null
            name.text = null
        }
        (material.data[IsLockComponent::class.java] as? IsLockComponent)?.apply { image.setColorFilter(ContextCompat.getColor(context, R_2.color.surfaceTransparent)) }
                ?: run { image.colorFilter = null }
        val categoryComponent = (material.data[CategoryComponent::class.java] as? CategoryComponent)
        // With no category component the label is hidden, but its old text stays in place.
        if (categoryComponent != null) {
            category.isVisible = true
            category.text = categoryComponent.category
        } else {
            category.isVisible = false
        }
    }
}
