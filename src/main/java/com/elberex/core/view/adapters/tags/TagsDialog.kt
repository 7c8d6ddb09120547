/*
 * Shows a full-screen, non-draggable bottom sheet that lists tags from a paged flow in a flow
 * layout and reports the picked tag through onTagClick. create builds the view, starts collecting
 * pageFlow in the dialog's own scope and updates the empty view from Loading to Content or Error.
 * A tag click or the toolbar's navigation button closes the sheet through hideAction, and
 * dismissing it cancels the scope.
 */
package com.elberex.core.view.adapters.tags

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.R_2
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.paging.PagedSource
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.core.view.adapters.tags.data.TagModelItemCallback
import com.elberex.core.view.flowlayoutmanager.FlowLayoutManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class TagsDialog(
    private val pageFlow: Flow<PagedSource.ResultPage<Int, TagModel>>,
    private val onTagClick: (TagModel) -> Unit,
) : Dialog() {
    /**
     * Корутин скоуп, отменяется при закрытии диалога
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    @Suppress("LongMethod")
    override fun create(context: Context): android.app.Dialog {
        // Stays null until the builder's dialog block runs, so until then the safe calls below do
        // nothing.
        var hideAction: (() -> Unit)? = null

        val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_tags, null)

        val list = view.findViewById<RecyclerView>(R_2.id.list)
        val emptyView = view.findViewById<EmptyFrameView>(R_2.id.empty_view)

        view.findViewById<Toolbar>(R_2.id.toolbar).setNavigationOnClickListener {
            hideAction?.invoke()
        }
        val adapter = TagsDialogAdapter {
            onTagClick(it)
            hideAction?.invoke()
        }
        list.adapter = adapter
        list.layoutManager = FlowLayoutManager()

        // Loading stays until the first page arrives or the flow fails.
        emptyView.setState(EmptyFrameView.State.Loading)

        // Collection runs on the main dispatcher, so the adapter and empty view are updated
        // directly; every emitted page goes to the adapter and switches the view to Content.
        scope.launch {
            pageFlow
                .catch { emptyView.setState(EmptyFrameView.State.Error) }
                .collect { page ->
                    adapter.submitData(page)
                    emptyView.setState(EmptyFrameView.State.Content)
                }
        }

        return BaseBottomSheetDialog.Builder(context)
            .view(view)
            .closable(true)
            .dialog {
                hideAction = { hide() }
                // Cancelling the scope stops the page collection once the sheet is dismissed.
                setOnDismissListener { scope.coroutineContext.cancel() }
            }
            .fullscreen(true)
            .behavior {
                // With dragging off, the sheet closes only through the toolbar, a tag click or the
                // builder's closable setting.
                setDraggable(false)
            }
            .build()
    }

    class TagsDialogAdapter(
        private val onTagClick: (TagModel) -> Unit,
    ) : PagedAdapter<Int, TagModel, TagsDialogAdapter.TagHolder>(TagModelItemCallback()) {
        override fun onBindViewHolder(holder: TagHolder, position: Int) {
            // Positions where getItem returns null are not bound.
            getItem(position)?.let { tag -> holder.bind(tag) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
            val view = LayoutInflater.from(parent.context).inflate(R_2.layout.item_tag, parent, false)
            return TagHolder(view) {
                // The position is read at click time, so the tag matches the holder's current
                // binding rather than the one it had when created.
                getItem(it.bindingAdapterPosition)?.let { tag -> onTagClick(tag) }
            }
        }

        class TagHolder(
            view: View,
            onClick: (TagHolder) -> Unit,
        ) : RecyclerView.ViewHolder(view) {
            private val title = view.findViewById<TextView>(R_2.id.tags_title)

            init {
                // Set once per holder; it passes the holder itself so the adapter resolves the
                // item on each click.
                view.setOnClickListener { onClick(this) }
            }

            fun bind(model: TagModel) {
                title.text = model.name
            }
        }
    }
}
