package com.elberex.message_chat.screens.main

import android.view.View
import android.widget.ImageView
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.gone
import com.elberex.core.module.ElberexModule
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.contact_us.MessagesSupportScreen
import com.elberex.message_chat.screens.messages.MessageListScreen
import com.elberex.message_chat.screens.news_feed.NewsFeedScreen
import com.elberex.screens.android.app.activity.ContainerActivity
import kotlinx.coroutines.launch

/**
 * The messages module's home: the company messages, the news feed and contact us, as tabs; the
 * arguments pick the tab shown first.
 */
class MessagesMainScreen : ElberexPagerScreen() {

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.title = (module as? ElberexModule<*, *>)?.description?.title
        // The menu icon carries the dot of news while another module has new items, as on Tasks' and Events' homes.
        val isNewEntityRepository = BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java)
        val newIconView = View.inflate(context, R.layout.view_menu, null)
        getLifeCycleScope().launch {
            isNewEntityRepository.isNewElsewhere(module.id).collect { isNew ->
                newIconView.findViewById<ImageView>(R.id.is_new).let { if (isNew) it.visible() else it.gone() }
                toolbar.navigationIcon = ViewUtils.convertLayoutToImage(context, newIconView)
            }
        }
        toolbar.setNavigationOnClickListener {
            (context as? ContainerActivity)?.openDrawer()
        }
        setTabs(
            listOf(
                createTab(context.getString(R.string.messages_notifications_tab_name), MessageListScreen::class.java),
                createTab(context.getString(R.string.messages_newsfeed_tab_name), NewsFeedScreen::class.java),
                createTab(context.getString(R.string.messages_contacts_tab_name), MessagesSupportScreen::class.java)
            )
        )
        when ((arguments as? MessagesArguments)?.tab) {
            2 -> showTab(NewsFeedScreen::class.java)
            3 -> showTab(MessagesSupportScreen::class.java)
        }
    }
}
