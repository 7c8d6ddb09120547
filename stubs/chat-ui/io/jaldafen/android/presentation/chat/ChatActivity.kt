/*
 * Stand-in for the chat vendor SDK's chat screen (not in the tree): shows the open conversation's
 * messages and sends the user's text through CarrotLib; the first text starts a conversation.
 */
package io.jaldafen.android.presentation.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import io.jaldafen.android.lib.CarrotLib
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import stores.MessageStore

class ChatActivity : Activity() {

    private val disposables = CompositeDisposable()
    private var conversationId: String? = null
    lateinit var messages: TextView
    lateinit var input: EditText
    lateinit var send: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messages = TextView(this)
        input = EditText(this)
        send = Button(this).apply { text = "Send" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(messages)
            addView(input)
            addView(send)
        })
        send.setOnClickListener { send(input.text.toString()) }
        intent.getStringExtra(EXTRA_CONVERSATION)?.let { open(it) }
    }

    private fun open(id: String) {
        conversationId = id
        disposables.add(CarrotLib.getInstance().openConversation(id).subscribe({}, {}))
        disposables.add(MessageStore.getInstance().getData()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { page ->
                messages.text = page.data.orEmpty().filter { it.conversation == id }
                    .joinToString("\n") { it.body.orEmpty() + it.attachments.orEmpty().joinToString("") { a -> " [${a.filename}]" } }
            })
    }

    private fun send(text: String) {
        if (text.isBlank()) return
        input.setText("")
        val lib = CarrotLib.getInstance()
        val id = conversationId
        disposables.add(
            if (id != null) lib.sendMessage(id, text).subscribe({}, {})
            else lib.createConversation(text).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (it.isNotEmpty()) open(it) }, {})
        )
    }

    override fun onDestroy() {
        disposables.dispose()
        CarrotLib.getInstance().closeConversation()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_CONVERSATION = "conversation"

        fun intent(context: Context, conversationId: String?): Intent =
            Intent(context, ChatActivity::class.java).putExtra(EXTRA_CONVERSATION, conversationId)
    }
}
