// Stand-in for androidx.emoji:emoji-bundled (not served by the Maven mirror here): only the
// members the app calls. The configuration that EmojiCompat.init() takes.
package androidx.emoji.bundled

import android.content.Context
import androidx.emoji.text.EmojiCompat

class BundledEmojiCompatConfig(context: Context) : EmojiCompat.Config() {
    val context: Context = context.applicationContext ?: context
}
