package start

import android.app.Activity
import apistandin.ApiStandIn
import java.nio.file.Paths
import org.junit.rules.ExternalResource

/** A test's phone and server: the host's boot and the API stand-in on its port, stopped after. */
class AppRule : ExternalResource() {
    lateinit var api: ApiStandIn

    override fun before() {
        Host.boot()
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, Paths.get("stubs/api/data"))
    }

    override fun after() = api.stop()

    /** The main screen, reached from the launcher past the first run's tutorial. */
    fun mainScreen(): Activity = Host.tap(Host.follow(Host.launch(Host.launcherIntent())), "tut_text_started")
}
