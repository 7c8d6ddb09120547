/*
 * Loads the learning programs of one category, turns them into a tag list, and hands the chosen
 * tag title back to the caller. When the view is created, the interactor request runs with a
 * main-thread emitter. On success, the converter is set to OnlyTags and extracts a ListComponent,
 * whose items go to the view. If no ListComponent is found, the view shows a connection error
 * instead. A chip click cancels any running request, passes a non-empty title to the callback in
 * the arguments, and navigates back.
 */
package com.elberex.learningprograms.screens.tags

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.showMessage
import com.elberex.core.view.adapters.rows.RowClickListener
import com.elberex.core.view.adapters.tags.ChipListener
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.db.bean.ByCategory
import com.elberex.learningprograms.data.db.bean.OnlyTags
import com.elberex.learningprograms.screens.main.LearningProgramsInteractor
import com.elberex.learningprograms.services.repo.LearningProgramCategoriesAndTagsConverter
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

class TagsPresenter @Inject constructor(
) : ListPresenter<LearningProgramsRouter, TagsView, LearningProgramsInteractor, TagsArgument>(),
    ChipListener, RowClickListener {

    /**
     * setArgs is called on this instance just before each convert in the success callback, so the
     * conversion runs with OnlyTags.
     */
    private val learningProgramsConverter: LearningProgramCategoriesAndTagsConverter =
        BaseApp.getApplication().assembly.getInstance(LearningProgramCategoriesAndTagsConverter::class.java)

    override fun viewCreated() {
        super.viewCreated()

        interactor.getLearningPrograms(
            MainThreadEmitBuilder<List<ComponentData>>()
                .onSuccess { response, _ ->
                    learningProgramsConverter.setArgs(OnlyTags)
                    val tags: ListComponent? = learningProgramsConverter
                        .convert(response)
                        .data[ListComponent::class.java] as? ListComponent
                    // A missing or differently typed ListComponent is shown as a connection error,
                    // even though the request itself succeeded.
                    if (tags != null) view.showTags(tags.items)
                    else view.showConnectionError()
                }
                .onError { getView().showMessage(CommonMessage.error(it)) }
                .onCompleted { view.fadeOutProgress() }
                .build(),
            ByCategory(arguments.categoryId),
            OnlyTags
        )
    }

    override fun destroy() {
        // Ends any pending request before the base teardown runs.
        interactor.cancel()
        super.destroy()
    }

    override fun onTagClick(tagData: ComponentData) {
        // The request is cancelled first, even when the click is then ignored because the tag is
        // missing or its title is empty.
        interactor.cancel()
        val tag: TagComponent = tagData
            .data[TagComponent::class.java] as? TagComponent ?: return
        // A null or empty title returns without invoking the callback or navigating, so the screen
        // stays open.
        val title: String = tag.tagTitle?.takeIf { it.isNotEmpty() } ?: return
        arguments.callback.invoke(title)
        router.back()
    }

    fun onBackPressed() {
        router.back()
    }

    /**
     * Row clicks do nothing here; only chip clicks select a tag.
     */
    override fun onComponentClick(item: ComponentData, argument: String) {}
}
