package tmpdbg
import apistandin.ApiStandIn
import java.nio.file.Paths
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import start.Host
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Explore {
    @Test fun story() {
        Host.boot()
        val api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, Paths.get("stubs/api/data"))
        try {
            val main = Host.tap(Host.follow(Host.launch(Host.launcherIntent())), "tut_text_started")
            Host.tapText(main, "Rain floods the coastal towns")
            val story = Host.follow(main)
            println("DBG screen ${story.javaClass.name}")
            Host.visibleText(story.window.decorView).forEach { println("DBG | $it") }
            api.requests().forEach { println("DBG req $it") }
        } finally { api.stop() }
    }
}
