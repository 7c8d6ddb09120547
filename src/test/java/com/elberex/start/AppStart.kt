package com.elberex.start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elberex.ElberexApp
import com.elberex.R
import com.elberex.core.app.LauncherActivity
import com.elberex.testing.TestKeyStoreProvider
import com.google.gson.JsonParser
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import java.net.URI
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.ShadowDialog
import server.StandInServer

/**
 * The app's start, its host here: the backend stand-in on the port of R.string.url, then the
 * launcher activity as the system would start it (or with the link given by -Dstart.link). Each
 * activity the app starts is started in turn; each screen it settles on is left in target/start as
 * NN-<Activity>.png and NN-<Activity>.txt (its visible text). When the sign-in form shows, it signs
 * in with the first account of the stand-in's data (or -Dstart.login=login:password).
 *
 *   mvn -B -q test -Dtest=AppStart [-Dstart.link=http://...] [-Dstart.seconds=60]
 *
 * The picture is the decor view drawn by Android with -Drobolectric.graphicsMode=NATIVE (where
 * Robolectric has its native graphics); else a sketch of the view tree (bounds, backgrounds, text).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ElberexApp::class, qualifiers = "w360dp-h640dp-mdpi")
class AppStart {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val outDir = File(System.getProperty("start.dir") ?: "target/start")
    private val activities = mutableListOf<ActivityController<out Activity>>()
    private var shots = 0
    private var signedIn = false

    @Test
    fun start() {
        check(URI(app.getString(R.string.url)).port == URI(server.url).port) { "R.string.url is not the stand-in's ${server.url}" }
        outDir.mkdirs()
        outDir.listFiles()?.forEach { it.delete() }
        val link = System.getProperty("start.link")?.takeIf { it.isNotBlank() }
        val launch = if (link == null) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link))
        }.setClass(app, LauncherActivity::class.java)
        activities += Robolectric.buildActivity(LauncherActivity::class.java, launch).setup()

        val seconds = (System.getProperty("start.seconds") ?: "60").toLong()
        val end = System.currentTimeMillis() + seconds * 1000
        var lastState = ""
        var stableSince = System.currentTimeMillis()
        var shownState = ""
        while (System.currentTimeMillis() < end) {
            Thread.sleep(STEP_MS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS))
            followStartedActivities()
            val top = topActivity() ?: continue
            val state = top.javaClass.name + "\n" + visibleText(top)
            if (state != lastState) {
                lastState = state
                stableSince = System.currentTimeMillis()
            } else if (state != shownState && System.currentTimeMillis() - stableSince >= SETTLE_MS) {
                shownState = state
                leaveScreen(top)
                if (!signedIn && signIn(top)) signedIn = true
            } else if (state == shownState && System.currentTimeMillis() - stableSince >= QUIET_MS) {
                break
            }
        }
        check(shots > 0) { "The app showed no screen in $seconds s" }
    }

    /** Starts each activity the app asked for, and ends the ones that finished. */
    private fun followStartedActivities() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedActivity ?: break
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<Activity>
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) activities.forEach { it.get().finish() }
            activities += Robolectric.buildActivity(cls, intent).setup()
        }
        activities.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        activities.removeAll { it.get().isDestroyed }
    }

    private fun topActivity(): Activity? = activities.lastOrNull { !it.get().isFinishing }?.get()

    private fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun visibleText(activity: Activity): String {
        val lines = mutableListOf<String>()
        collectText(activity.window.decorView, lines)
        openDialog()?.window?.decorView?.let { lines += "--- dialog"; collectText(it, lines) }
        return lines.joinToString("\n")
    }

    private fun collectText(view: View, lines: MutableList<String>) {
        if (!view.isShown) return
        when {
            view is EditText -> lines += "[${view.text.toString().ifEmpty { view.hint?.toString().orEmpty() }}]"
            view is TextView && !view.text.isNullOrBlank() -> lines += view.text.toString()
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collectText(view.getChildAt(i), lines)
    }

    /** NN-<Activity>.png and .txt of the screen shown now. */
    private fun leaveScreen(activity: Activity) {
        shots++
        val base = "%02d-%s".format(shots, activity.javaClass.simpleName)
        File(outDir, "$base.txt").writeText(visibleText(activity) + "\n")
        val png = File(outDir, "$base.png")
        val decor = activity.window.decorView
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            openDialog()?.window?.decorView?.let { dialog ->
                val canvas = Canvas(bitmap)
                canvas.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
                dialog.draw(canvas)
            }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } else {
            sketch(decor, png)
        }
        println("start: ${png.path}")
    }

    /** The view tree drawn plainly: each shown view's background, outline, text and images. */
    private fun sketch(decor: View, file: File) {
        val image = BufferedImage(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        sketchView(g, decor, IntArray(2).also { decor.getLocationInWindow(it) })
        openDialog()?.window?.decorView?.let { dialog ->
            val x = (decor.width - dialog.width) / 2
            val y = (decor.height - dialog.height) / 2
            g.color = Color(0, 0, 0, 90)
            g.fillRect(0, 0, image.width, image.height)
            g.translate(x, y)
            g.color = Color.WHITE
            g.fillRect(0, 0, dialog.width, dialog.height)
            sketchView(g, dialog, IntArray(2).also { dialog.getLocationInWindow(it) })
            g.translate(-x, -y)
        }
        g.dispose()
        ImageIO.write(image, "png", file)
    }

    private fun sketchView(g: Graphics2D, view: View, origin: IntArray) {
        if (view.visibility != View.VISIBLE || view.width == 0 || view.height == 0) return
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] - origin[0]
        val y = at[1] - origin[1]
        val background = when (val d = view.background) {
            is ColorDrawable -> d.color
            is GradientDrawable -> d.color?.defaultColor
            else -> null
        }
        if (background != null && android.graphics.Color.alpha(background) > 0) {
            g.color = Color(background, true)
            g.fillRect(x, y, view.width, view.height)
        }
        if (view is ImageView) {
            g.color = Color(0xDD, 0xDD, 0xDD)
            g.fillRect(x, y, view.width, view.height)
        }
        if (view.isClickable || view is ImageView || view is EditText) {
            g.color = Color(0xB0, 0xB0, 0xB0)
            g.stroke = BasicStroke(1f)
            g.drawRect(x, y, view.width - 1, view.height - 1)
        }
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
            if (text.isNotBlank()) {
                val color = if (view.text.isNullOrEmpty()) view.currentHintTextColor else view.currentTextColor
                g.color = Color(color, true).takeIf { it.alpha > 0 } ?: Color.BLACK
                g.font = Font(Font.SANS_SERIF, if (view.typeface?.isBold == true) Font.BOLD else Font.PLAIN, view.textSize.toInt().coerceAtLeast(8))
                val metrics = g.fontMetrics
                var line = y + view.paddingTop + metrics.ascent
                val clip = g.clip
                g.clipRect(x, y, view.width, view.height.coerceAtLeast(metrics.height))
                text.lines().forEach {
                    g.drawString(it, x + view.paddingLeft, line)
                    line += metrics.height
                }
                g.clip = clip
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) sketchView(g, view.getChildAt(i), origin)
    }

    /**
     * On the sign-in form (fields "login" and "password", button "enter"), types the account's login
     * and password and taps the button. False when the screen is not that form.
     */
    private fun signIn(activity: Activity): Boolean {
        val root = activity.window.decorView
        val login = field(root, "login") ?: return false
        val password = field(root, "password") ?: return false
        val enter = root.findViewById<View>(app.resources.getIdentifier("enter", "id", app.packageName)) ?: return false
        val (user, secret) = account()
        login.setText(user)
        password.setText(secret)
        enter.performClick()
        println("start: signing in as $user")
        return true
    }

    private fun field(root: View, name: String): EditText? {
        val view = root.findViewById<View>(app.resources.getIdentifier(name, "id", app.packageName)) ?: return null
        if (!view.isShown) return null
        return view as? EditText ?: firstEditText(view)
    }

    private fun firstEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
        else -> null
    }

    private fun account(): Pair<String, String> {
        System.getProperty("start.login")?.takeIf { ':' in it }?.let { return it.substringBefore(':') to it.substringAfter(':') }
        val first = JsonParser.parseString(File(server.dataDir, "auth.json").readText())
            .asJsonObject.getAsJsonArray("accounts")[0].asJsonObject
        return first["login"].asString to first["password"].asString
    }

    companion object {
        private const val STEP_MS = 50L
        /** A screen is left once it has shown the same for this long. */
        private const val SETTLE_MS = 1500L
        /** The start ends when the last screen stays the same for this long. */
        private const val QUIET_MS = 8000L

        lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestKeyStoreProvider.install()
            // The app isn't made yet (it is made for the test, and calls the server as it starts):
            // R.string.url is read from the resource file it comes from.
            val url = File("src/main/res/values").listFiles()!!.firstNotNullOf {
                Regex("<string name=\"url\"[^>]*>([^<]+)<").find(it.readText())?.groupValues?.get(1)
            }
            server = StandInServer().start(URI(url).port)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.close()
        }
    }
}
