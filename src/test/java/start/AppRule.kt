package start

import android.app.Activity
import apistandin.ApiStandIn
import app.state.RequestParams
import com.garvefen.vikatan.ui.main.models.UserDetail
import java.nio.file.Paths
import org.junit.rules.ExternalResource

/** A test's phone and server: the host's boot and the API stand-in on its port, stopped after. */
class AppRule : ExternalResource() {
    lateinit var api: ApiStandIn

    override fun before() {
        // Each test is a new process: the reader a sign-in kept in memory in an earlier test is gone.
        RequestParams.userDetail = UserDetail()
        Host.boot()
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, Paths.get("stubs/api/data"))
    }

    override fun after() = api.stop()

    /** The main screen, reached from the launcher past the first run's tutorial. */
    fun mainScreen(): Activity = Host.tap(Host.follow(Host.launch(Host.launcherIntent())), "tut_text_started")
}
