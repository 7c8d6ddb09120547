// Stand-in for androidx.emoji:emoji (not served by the Maven mirror here): only the members the
// app calls. The platform's own emoji font draws the characters, so process() returns the text as
// it is; get() fails before init(), as the library does.
package androidx.emoji.text

class EmojiCompat private constructor(val config: Config) {

    open class Config

    fun process(charSequence: CharSequence): CharSequence = charSequence

    companion object {
        @Volatile
        private var instance: EmojiCompat? = null

        @JvmStatic
        fun init(config: Config): EmojiCompat =
            instance ?: synchronized(this) { instance ?: EmojiCompat(config).also { instance = it } }

        @JvmStatic
        fun get(): EmojiCompat =
            instance ?: throw IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first")
    }
}
