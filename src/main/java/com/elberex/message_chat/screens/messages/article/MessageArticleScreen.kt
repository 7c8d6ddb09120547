/*
 * Shows one message either as an HTML article in a WebView or as markdown text with an optional
 * image, along with like and comment counters and a share action. onResume asks the view model for
 * the message, and onCreate collects articleFlow to switch between the loading, success and error
 * views. Each success emission binds the like, comment and share handlers again with the newest
 * message, so every action works on the latest received state. onDestroy replaces the WebView
 * content with an empty page.
 */
package com.elberex.message_chat.screens.messages.article

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.core.color
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.loadDataWithBaseURL
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.core.services.analytics.MessagesAnalyticService
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.setImage
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.webview.FullScreenChromeClient
import com.elberex.core.visible
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.R
import com.elberex.message_chat.data.model.MessageModel
import com.elberex.screens.ScreenArguments
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import com.elberex.core.app.BaseApp

class MessageArticleScreen : ElberexScreen(), ContentScreen {

    private val viewModel: MessageArticleViewModel by viewModels()

    /**
     * These services are resolved from the application's assembly when the screen object is
     * constructed, before onCreate runs.
     */
    private val networkStateProvider: NetworkStateProvider =
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    private val analyticService: MessagesAnalyticService =
        BaseApp.getApplication().assembly.getInstance(MessagesAnalyticService::class.java)
    private val hapticsService: HapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): View = layoutInflater.inflate(R.layout.screen_message_article, container, false)

    override fun onCreate() {
        super.onCreate()

        // The views are looked up on root, which holds the layout inflated by onCreateView.
        val markdownLayout = root.findViewById<View>(R.id.markdown_layout)
        val markdownView = root.findViewById<TextView>(R.id.markdown_view)
        val webView = root.findViewById<WebView>(R.id.web_view)
        val likeBtn = root.findViewById<TextView>(R.id.likes)
        val commentBtn = root.findViewById<TextView>(R.id.comments)
        val emptyStub = root.findViewById<View>(R.id.empty_stub)
        val supportBtn = root.findViewById<View>(R.id.support)
        val markdownImage = root.findViewById<ImageView>(R.id.image_markdown)
        val loading = root.findViewById<View>(R.id.loading)
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        toolbar.inflateMenu(R.menu.menu_messages_details)
        val toolbarShareButton = toolbar.menu.findItem(R.id.share)
        // Share stays hidden until a message arrives, because its click handler needs the message
        // id.
        toolbarShareButton?.isVisible = false


        supportBtn.setOnClickListener {
            navigate(MessagesChatAndroidRouter.toSupportScreen())
        }

        // The settings are applied before collection starts, so they are in place before any
        // article HTML is loaded.
        webView.initWebViewSettings()

        // Every emission re-renders the screen. A like update therefore runs the whole Success
        // branch again.
        lifeCycleScope.launch {
            viewModel.articleFlow.collect { result ->
                when (result) {
                    is MessageArticleViewModel.Result.Loading -> {
                        loading.visible()
                        emptyStub.gone()
                    }
                    is MessageArticleViewModel.Result.Success -> {
                        // On success the loader fades to zero alpha and is then set to gone at the
                        // end of the animation.
                        loading
                            .animate()
                            .alpha(0f)
                            .withEndAction { loading.gone() }

                        // A non-null article selects the HTML path. Otherwise the message text is
                        // rendered as markdown.
                        if (result.message.article != null) {
                            if (webView.url == null) { // сверка нужна для того, чтобы постоянно
                                // не релоадить
                                // страницу когда приходит обновление статьи например, по лайку
                                webView.loadDataWithBaseURL(
                                    result.message.article.text
                                )
                                markdownLayout.gone()
                                webView.visible()
                                // The HTML open event is sent only when the page is first loaded,
                                // because it sits inside the url check.
                                analyticService.sendHtmlOpenEvent(result.message.id)
                            }
                        } else {
                            // Unlike the HTML path, this branch runs on every emission. The
                            // markdown is rendered again and the markdown open event is sent each
                            // time.
                            webView.gone()
                            markdownView.toMarkDown(result.message.text)
                            markdownLayout.visible()
                            result.message.image?.let { image ->
                                markdownImage.setImage(
                                    image,
                                    R.drawable.ic_stub_wide_material_component
                                )
                                markdownImage.visible()
                                markdownImage.setOnClickListener {
                                    navigate(BaseRouter.toFullImageScreen(Image(image.origin.url)))
                                    analyticService.sendImageShowEvent()
                                }
                            } ?: markdownImage.gone()
                            analyticService.sendMarkDownOpenEvent(result.message.id)
                        }
                        // The counters are refreshed from each emitted message, so a like or
                        // comment change shows up without reloading the page.
                        updateCommentsField(commentBtn, result.message)
                        updateLikesField(likeBtn, result.message)
                        commentBtn.setOnClickListener {
                            onCommentClick(result.message.id)
                        }
                        // The listener captures this emission's message and requests the opposite
                        // of its isLiked value: false requests true. The next emission replaces
                        // the listener with one built from the new state. When offline, only the
                        // no-network message is shown.
                        likeBtn.setOnClickListener {
                            if (networkStateProvider.isConnected) {
                                hapticsService.trigger(it)
                                viewModel.requestLike(
                                    result.message.id,
                                    !result.message.likes.isLiked
                                )
                            } else showMessage(CommonMessage.NoNetworkError())
                        }
                        // The share item is shown only after a message is known, and its handler
                        // is bound again with the current id.
                        toolbarShareButton?.let {
                            it.isVisible = true
                            it.setOnMenuItemClickListener {
                                viewModel.onShareClick(result.message.id)
                                true
                            }
                        }
                    }
                    is MessageArticleViewModel.Result.Error -> {
                        // On error the counters are hidden and the empty stub is shown in their
                        // place.
                        loading
                            .animate()
                            .alpha(0f)
                            .withEndAction { loading.gone() }
                        emptyStub.visible()
                        likeBtn.gone()
                        commentBtn.gone()
                        // Only an UnknownHostException produces the no-network message. Other
                        // errors show just the empty stub.
                        if (result.t is UnknownHostException)
                            showMessage(CommonMessage.NoNetworkError())
                    }
                }
            }
        }
    }

    /**
     * The request is made in onResume, so returning to the screen loads the message again, for
     * example after leaving the comments screen. If the arguments are not Arguments, no request is
     * made.
     */
    override fun onResume() {
        super.onResume()
        (arguments as? Arguments)?.let {
            viewModel.request(module.id, it.id)
        }
    }

    /**
     * The WebView is looked up again here and given empty content, dropping the loaded article
     * when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        root.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
            null,
            "",
            null,
            null,
            null
        )
    }

    /**
     * JavaScript and DOM storage are turned on for article pages. A textZoom of 100 keeps page
     * text at 100 percent, and all zoom controls and gestures are disabled.
     */
    private fun WebView.initWebViewSettings() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.textZoom = 100
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.setSupportZoom(false)
        webChromeClient = FullScreenChromeClient(root, this)
    }

    /**
     * The field starts gone and becomes visible only when the message has comment info. Four cases
     * follow. Zero comments shows the discuss text. All new, such as 3 of 3, shows "+ 3" fully
     * coloured. Some new shows old plus new. None new shows the plain count, such as "4".
     */
    private fun updateCommentsField(comments: TextView, message: MessageModel): Unit = with(comments) {
        visibility = View.GONE
        message.comments?.let {
            visibility = View.VISIBLE
            val isCommented = it.isCommented
            val commentCount = it.commentCount
            val newCommentCount = it.newCommentCount
            // The selected state follows whether the user has commented, so the view can style
            // itself through its state.
            isSelected = isCommented
            if (commentCount > 0) {
                if (newCommentCount > 0) {
                    text = if (commentCount == newCommentCount) {
                        // When every comment is new there is no old count to show, so the whole
                        // string is coloured from index 0.
                        SpannableString(String.format("+ %d", newCommentCount)).apply {
                            setSpan(
                                ForegroundColorSpan(
                                    color(
                                        this@MessageArticleScreen.context,
                                        R.color.not_started
                                    )
                                ),
                                0,
                                this.length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else {
                        SpannableString(
                            String.format(
                                "%d + %d",
                                (commentCount - newCommentCount),
                                newCommentCount
                            )
                        ).apply {
                            // The colour starts at the length of the old count. With 5 and 2 the
                            // span starts at index 1 and covers " + 2".
                            setSpan(
                                ForegroundColorSpan(
                                    color(
                                        this@MessageArticleScreen.context,
                                        R.color.not_started
                                    )
                                ),
                                (commentCount - newCommentCount).toString().length,
                                this.length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                } else {
                    text = commentCount.toString()
                }
            } else {
                text = this@MessageArticleScreen.context.resources.getString(R.string.messages_discuss_text)
            }
        }
    }

    /**
     * The likes field is always made visible, unlike comments, because like info is always present
     * on the message.
     */
    private fun updateLikesField(likes: TextView, message: MessageModel) = with(likes) {
        visible()
        val likesInfo = message.likes
        val isLiked = likesInfo.isLiked
        val likeCount = likesInfo.likeCount
        isSelected = isLiked
        // The text colour switches on isLiked and is set again on every update, so unliking
        // restores the section colour.
        setTextColor(
            color(
                this@MessageArticleScreen.context,
                if (isLiked) R.color.wrong else R.color.section_text
            )
        )
        // A zero count shows empty text rather than "0".
        text = if (likeCount > 0) likeCount.toString() else ""
    }

    /**
     * Connectivity is checked first, so an offline tap sends no analytics event and does not
     * navigate.
     */
    private fun onCommentClick(messageId: Int) {
        if (!networkStateProvider.isConnected) {
            showMessage(CommonMessage.NoNetworkError())
            return
        }
        analyticService.sendMessageViewCommentsBtnEvent()
        navigate(MessagesChatAndroidRouter.toCommentsScreen(messageId))
    }

    /**
     * Holds the message id that onResume passes, together with module.id, to the view model
     * request.
     */
    class Arguments(val id: Int) : ScreenArguments
}
