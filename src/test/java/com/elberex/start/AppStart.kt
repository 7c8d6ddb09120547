package com.elberex.start

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.ElberexApp
import com.elberex.R
import com.elberex.view.MainActivity
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import java.net.URI
import javax.imageio.ImageIO
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
 * in with the first account of the stand-in's data (or -Dstart.login=login:password), answers the
 * offers after it "not now", and shows the main screen once more with its side menu open.
 *
 *   mvn -B -q test -Dtest=AppStart [-Dstart.link=http://...] [-Dstart.seconds=60] [-Dstart.update=true]
 *
 * The picture is the decor view drawn by Android with -Drobolectric.graphicsMode=NATIVE (where
 * Robolectric has its native graphics); else a sketch of the view tree (bounds, backgrounds, text).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ElberexApp::class, qualifiers = "w360dp-h640dp-mdpi")
class AppStart {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val outDir = File(System.getProperty("start.dir") ?: "target/start")
    private var shots = 0
    private var signedIn = false

    @Test
    fun start() {
        check(URI(app.getString(R.string.url)).port == URI(server.url).port) { "R.string.url is not the stand-in's ${server.url}" }
        outDir.mkdirs()
        outDir.listFiles()?.forEach { it.delete() }
        val driver = AppDriver(app, server.dataDir)
        driver.launch(System.getProperty("start.link")?.takeIf { it.isNotBlank() })

        val seconds = (System.getProperty("start.seconds") ?: "60").toLong()
        val end = System.currentTimeMillis() + seconds * 1000
        var lastState = ""
        var stableSince = System.currentTimeMillis()
        var shownState = ""
        var menuOpened = false
        while (System.currentTimeMillis() < end) {
            driver.step()
            val top = driver.top() ?: continue
            val state = top.javaClass.name + "\n" + driver.visibleText(top)
            if (state != lastState) {
                lastState = state
                stableSince = System.currentTimeMillis()
            } else if (state != shownState && System.currentTimeMillis() - stableSince >= SETTLE_MS) {
                shownState = state
                leaveScreen(driver, top)
                when {
                    !signedIn -> signedIn = driver.signIn(top)
                    driver.passOffer(top) -> {}
                    // The main screen once more with its side menu open.
                    !menuOpened && top is MainActivity -> {
                        menuOpened = true
                        top.findViewById<DrawerLayout>(R.id.drawer)?.openDrawer(GravityCompat.START, false)
                    }
                }
            } else if (state == shownState && System.currentTimeMillis() - stableSince >= QUIET_MS) {
                break
            }
        }
        check(shots > 0) { "The app showed no screen in $seconds s" }
    }

    /** NN-<Activity>.png and .txt of the screen shown now. */
    private fun leaveScreen(driver: AppDriver, activity: Activity) {
        shots++
        val base = "%02d-%s".format(shots, activity.javaClass.simpleName)
        File(outDir, "$base.txt").writeText(driver.visibleText(activity) + "\n")
        val png = File(outDir, "$base.png")
        val decor = activity.window.decorView
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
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
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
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

    companion object {
        /** A screen is left once it has shown the same for this long. */
        private const val SETTLE_MS = 1500L
        /** The start ends when the last screen stays the same for this long. */
        private const val QUIET_MS = 8000L

        lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = startStandIn()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.close()
        }
    }
}
