/*
 * Builds the second tutorial page: a background image from the stored tutorial_img_two URL, and a
 * WebView that shows the second intro screen's HTML. URLs whose extension is gif get an
 * auto-playing Fresco controller, while other images load directly.
 */
package app.ui.fragments

import analytics.AppUtils
import analytics.inflateView
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.TutorialActivity

class SecondTutorialFragment() : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // A null container makes this throw, so the fragment needs a parent view group.
        val rootView = container?.inflateView(R.layout.fragment_second_tutorial)!!
        val imageView = rootView.findViewById<SimpleDraweeView>(R.id.second_tut_img_bg)
        val webView = rootView.findViewById<WebView>(R.id.second_tut_webview)

        val imgUrl = AppUtils.getStringPref(requireActivity(), "tutorial_img_two")
        // An empty or missing URL leaves the image view unset.
        if (!TextUtils.isEmpty(imgUrl)) {
            // Only an extension of exactly "gif" takes the animated path; everything else loads as
            // a still image.
            if (AppUtils().fileExtension(imgUrl) == "gif") {
                imageView.setController(
                    Fresco
                        .newDraweeControllerBuilder()
                        .setImageRequest(ImageRequest.fromUri(imgUrl))
                        .setAutoPlayAnimations(true)
                        .build(),
                )
            } else {
                imageView.setImageURI(imgUrl)
            }
        }

        val introScreens = TutorialActivity.getIntroScreens(requireActivity())
        // The second tutorial page shows the second intro screen
        if (introScreens != null && introScreens.size > 1) {
            webView?.getSettings()?.setJavaScriptEnabled(true)
            webView?.setWebChromeClient(WebChromeClient())
            // The screen's title is loaded as the page's HTML with no base URL, so relative links
            // in it have nothing to resolve against.
            webView.loadDataWithBaseURL(
                null,
                introScreens.get(1).title.toString(),
                "text/html; charset=utf-8",
                "UTF-8",
                null,
            )
        }
        return rootView
    }

}
