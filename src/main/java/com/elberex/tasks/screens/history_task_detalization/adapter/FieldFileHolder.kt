/*
 * Binds a file or image field of a sent answer. Each refresh sets the texts from the current item
 * and fills the nested comments list. Taps on the file or on a comment are sent to the listener
 * with the holder's current data and an action string.
 */
package com.elberex.tasks.screens.history_task_detalization.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsFileComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.utils.FileSizeUtils
import com.elberex.tasks.R

/**
 * Holder for a file or image field of a sent answer: its name, the file's name and size; a tap
 * asks to open the file.
 */
internal class FieldFileHolder(
    view: View,
    componentClickListener: OnComponentClickListener
) : ComponentHolder(view) {

    private val title: TextView = view.findViewById(R.id.item_title)
    private val fileName: TextView = view.findViewById(R.id.file_name)
    private val fileSize: TextView = view.findViewById(R.id.file_size)
    private val commentsList: RecyclerView = view.findViewById(R.id.comments_list)
    /**
     * Any tap on a comment reports action_scroll_back for this field.
     */
    private val commentsAdapter = TaskCommentsAdapter {
        componentClickListener.onComponentClick(actualData, "action_scroll_back")
    }

    init {
        commentsList.layoutManager = LinearLayoutManager(view.context)
        commentsList.adapter = commentsAdapter
        // The action_open_file argument is what the details presenter checks before it opens the
        // link.
        view.findViewById<View>(R.id.file_layout).setOnClickListener {
            componentClickListener.onComponentClick(actualData, "action_open_file")
        }
    }

    override fun refreshState(actualData: ComponentData) {
        title.text = actualData[TitleComponent::class.java]?.title
        val url = actualData[DescriptionComponent::class.java]?.description.orEmpty()
        // The name is the link's last segment without its query: /files/report.pdf?v=2 gives
        // report.pdf.
        fileName.text = url.substringAfterLast('/').substringBefore('?')
        // A missing size is shown as the readable form of 0.
        fileSize.text = FileSizeUtils.readableFileSizeAdvertised(actualData[IsFileComponent::class.java]?.size ?: 0L)
        bindComments(actualData, commentsList, commentsAdapter)
    }
}
