package com.elberex.start

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.ElberexApp
import com.elberex.R
import com.elberex.testing.connectNetwork
import com.elberex.view.MainActivity
import java.io.File
import java.net.URI
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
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
 * The device is on line, as a phone would be. The picture is the decor view drawn by Android (Robolectric's native graphics).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        connectNetwork(app)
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
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            val canvas = Canvas(bitmap)
            canvas.translate((decor.width - dialog.width) / 2f, (decor.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: ${png.path}")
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
