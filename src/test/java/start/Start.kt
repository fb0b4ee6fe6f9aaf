package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import apistandin.ApiStandIn
import java.io.File
import java.nio.file.Paths
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the host's part of a phone. Starts the API stand-in, launches the
 * manifest's launcher activity, follows each activity the app starts, then prints the text of the
 * visible views and writes target/start/screen.png. Run only on request: mvn test -Dtest=Start
 * (-Dstart.taps=id,... taps views by id name on the way).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, Paths.get("stubs/api/data"))
        try {
            Host.boot()
            var activity = Host.follow(Host.launch(Host.launcherIntent()))
            // -Dstart.taps=id1,id2: the user's taps, by view id, on the screens as they come.
            System.getProperty("start.taps").orEmpty().split(',').filter { it.isNotBlank() }.forEach {
                println("== Tap $it on ${activity.javaClass.simpleName}")
                activity = Host.tap(activity, it.trim())
            }
            println("== Screen: ${activity.javaClass.name}")
            Host.visibleText(activity.window.decorView).forEach { println(it) }
            println("== Requests to the API stand-in:")
            api.requests().forEach { println(it) }
            println("== Screenshot: ${screenshot(activity.window.decorView)}")
        } finally {
            api.stop()
        }
    }

    private fun screenshot(view: View): String {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start/screen.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
