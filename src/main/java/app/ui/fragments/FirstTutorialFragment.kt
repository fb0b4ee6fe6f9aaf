/*
 * Shows the first tutorial page: a background image whose URL is read from the "tutorial_img_one"
 * preference, and HTML taken from the first intro-screen entry, rendered in a WebView. GIF URLs
 * are loaded through a Fresco controller that plays the animation; any other URL is set on the
 * view directly. An empty preference leaves the image unset, and a null or empty intro-screen list
 * leaves the WebView unloaded.
 */
package app.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.TutorialActivity
import com.garvefen.vikatan.ui.main.models.IntroScreen
import analytics.AppUtils
import analytics.inflateView

class FirstTutorialFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflateView(container!!, R.layout.fragment_first_tutorial)
        val draweeView = view.findViewById<SimpleDraweeView>(R.id.first_tut_img_bg)
        val webview = view.findViewById<WebView>(R.id.first_tut_webview)
        val imgUrl = AppUtils.getStringPref(activity!!, "tutorial_img_one");
        // A null or empty URL skips image loading entirely, so the drawee view keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(imgUrl)) {
            val ext = AppUtils().fileExtension(imgUrl)
            // Only an extension equal to lowercase "gif" takes the animated path;
            // setAutoPlayAnimations(true) makes the GIF start playing as soon as it loads.
            if (ext == "gif") {
                val controller: DraweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(imgUrl))
                    .setAutoPlayAnimations(true)
                    .build()
                draweeView.controller = controller;
            } else {
                draweeView.setImageURI(imgUrl)
            }
        }

        // The intro-screen list is looked up through the hosting activity's context; only its
        // first element is used here.
        var introScreen: List<IntroScreen>? = TutorialActivity.getIntroScreens(activity!!)

        if (introScreen != null) {
            try {
                if (introScreen!!.isNotEmpty()) {
                    webview?.settings?.javaScriptEnabled = true
                    webview?.webChromeClient = WebChromeClient()
                    // The entry's title is passed as the HTML document itself, with no base URL or
                    // history URL, and JavaScript enabled so scripts in that HTML can run.
                    webview?.loadDataWithBaseURL(
                        null,
                        introScreen[0].title.toString(),
                        "text/html; charset=utf-8", "UTF-8", null
                    )
                }
            } catch (e: Exception) {
            }
        }
        return view
    }
}
