/*
 * Builds the third tutorial page from stored and intro-screen data. The background image URL comes
 * from a stored preference. A gif is loaded through a Fresco controller with autoplay, and any
 * other file is loaded with setImageURI. The third intro screen's title is treated as HTML and
 * rendered in a WebView. Either part is skipped when its data is missing.
 */
package app.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.garvefen.R
import com.garvefen.vikatan.ui.main.activities.TutorialActivity
import com.garvefen.vikatan.ui.main.models.IntroScreen
import analytics.ViewUtils
import analytics.AppPreferences
import com.facebook.drawee.backends.pipeline.Fresco
import java.util.ArrayList

class ThirdTutorialFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // container!! means this page can only be inflated into a parent view.
        val view = ViewUtils.inflateView(container!!, R.layout.fragment_third_tutorial)

        val imageView = view.findViewById<SimpleDraweeView>(R.id.third_tut_img_bg)
        val webView = view.findViewById<WebView>(R.id.third_tut_webview)
        val tutorial_img_three = AppPreferences.getStringPref(activity!!, "tutorial_img_three")

        if (!TextUtils.isEmpty(tutorial_img_three)){
            // Only the extension decides the path, because a plain setImageURI call would not
            // start gif animation.
            if (AppPreferences().fileExtension(tutorial_img_three).equals("gif")) {
                val imageRequest : ImageRequest? = ImageRequest.fromUri(tutorial_img_three)
                val controller : DraweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .build()
                imageView.controller = controller
            }else{
                imageView.setImageURI(tutorial_img_three)
            }
        }


        // May be null, which is handled by the check below.
        val introScreens : ArrayList<IntroScreen>? = TutorialActivity.getIntroScreens(activity!!)

        var tutorial_three_screen_text: String

        // The third intro screen's text belongs to this page.
        if (introScreens != null && introScreens.size > 2){
            tutorial_three_screen_text = (introScreens!!.get(2).title).toString()


            // JavaScript and a chrome client are set before loading, so scripts in the title HTML
            // can run.
            webView?.settings?.javaScriptEnabled = true
            webView?.webChromeClient = WebChromeClient()
            // The title is loaded as inline HTML with no base URL, declared as UTF-8.
            webView.loadDataWithBaseURL(null, tutorial_three_screen_text,
                "text/html; charset=utf-8", "UTF-8", null)
        }

        return view
    }
    

}
