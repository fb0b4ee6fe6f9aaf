/*
 * Shows a preview of one magazine story: onCreate reads the story, magazine name, issue date,
 * magazine id, entity id and collection access from the arguments, onCreateView binds five views,
 * and onActivityCreated fills them and logs the screen view. The hero image URL comes from the
 * alternative home hero image when it has an S3 key, otherwise from the story's own key, and is
 * built by ImageUrlBuilder2 with the CDN name from preferences. Tapping the image schedules a
 * launch of StoryPagerActivity, which gets the stored story list through StoryStack and the
 * magazine settings in a bundle.
 */
package app.ui.fragments

import analytics.AppUtils
import analytics.DrawablePosition
import analytics.TrackingSource
import analytics.inflateView
import analytics.setDrawableAt
import analytics.trackEvent
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dialogs.ImageUrlBuilder2
import app.stories.StoryStack
import app.preferences.LocalPreferenceManager
import app.state.UiDispatcher
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.models.story.Story
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.utils.widgets.ImageSourceDataModel
import com.google.gson.Gson

/**
 * Fragment to render the preview of magazine story
 */
class MagazinePreviewFragment : BaseFragment() {

    /**
     * All five stay null if onCreateView had no container, and every later use skips them through
     * ?. calls.
     */
    private var titleTv: TextView? = null
    private var magazineNameTv: TextView? = null
    private var updatedDateTv: TextView? = null
    private var subtitleTv: TextView? = null
    private var heroImageView: SimpleDraweeView? = null

    private var story: Story? = null
    private var magazineName: String? = null
    private var magazineId:Int? = 0
    private var entityId:String? = null
    private var collectionAccess:Boolean? = null
    private var issueDate: Long? = 0L

    private var isLoadingFromLocal = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        story = arguments?.getParcelable("extra_magazine_story")
        magazineName = arguments?.getString("extra_magazine_name")
        // A missing date reads as 0, which hides the date label in onActivityCreated.
        issueDate = arguments?.getLong("extra_magazine_issue_date", 0)
        // The cast needs arguments to be set: with null arguments it throws, so this fragment must
        // be created with an arguments bundle.
        isLoadingFromLocal = arguments?.getBoolean("is_stories_loading_from_local") as Boolean
        magazineId = arguments?.getInt("extra_magazine_id", 0)
        entityId = arguments?.getString("extra_entity_id")
        collectionAccess = arguments?.getBoolean("extra_collection_access", false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = container?.inflateView(R.layout.fragment_magazine_preview)

        magazineNameTv = view?.findViewById(R.id.fragment_magazine_preview_magazine_name_tv)
        titleTv = view?.findViewById(R.id.fragment_magazine_preview_title_tv)
        subtitleTv = view?.findViewById(R.id.fragment_magazine_preview_subtitle_tv)
        updatedDateTv = view?.findViewById(R.id.fragment_magazine_preview_mag_updated_date)
        heroImageView = view?.findViewById(R.id.fragment_magazine_story_heroimage)

        return view
    }

    /**
     * Returning an empty string rather than null makes updateToolbarTitle blank the toolbar title
     * instead of keeping the previous screen's.
     */
    override fun getTitle2(): String? {
        return ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadHeroImage()

        magazineNameTv?.text = magazineName
        magazineNameTv?.setDrawableAt(R.drawable.magazine_name_orange_high_lighter, DrawablePosition.START)

        titleTv?.text = story?.headline

        // The subtitle is shown only for a non-empty subHeadLine; GONE removes its space from the
        // layout.
        if (!story?.subHeadLine.isNullOrEmpty()) {
            subtitleTv?.visibility = View.VISIBLE
            subtitleTv?.text = story?.subHeadLine
        } else {
            subtitleTv?.visibility = View.GONE
        }

        // INVISIBLE, unlike the GONE subtitle, keeps the date's space; any other value is
        // formatted with the pattern from magazine_date_format.
        if (issueDate!! == 0L) {
            updatedDateTv?.visibility = View.INVISIBLE
        } else {
            updatedDateTv?.text = issueDate?.let { AppUtils.formatDateWithPattern(getString(R.string.magazine_date_format), it) }
        }
        // The screen is reported three ways: trackEvent, logSectionView under "Home" and
        // trackScreenView.
        activity.trackEvent(TrackingSource.SCREEN, "[magazine_preview_screen] ", null, "magazine_preview_screen")

        val appUtils = AppUtils()
        appUtils.logSectionView(requireContext().applicationContext,"Home",
            "magazine_preview_screen")

        AppUtils.trackScreenView(context as Activity, "magazine_preview_screen", "")
    }


    private fun loadHeroImage() {

        // The CDN name may be null when the preference is unset; it is passed to the builder as
        // read.
        var cdnName: String? = LocalPreferenceManager.getInstance(requireContext()).getString("SP_CDN_IMAGE_NAME")
        val urlBuilder = ImageUrlBuilder2(cdnName)

        // The alternative home hero image wins over the story's own hero image
        var imageUrl = story?.alternative?.home?.default?.heroImage?.heroImageS3Key

        // When neither key is present the image is left unset, yet the click listener below is
        // still attached.
        if (!imageUrl.isNullOrEmpty()) {
            val imageSourceDataModel = ImageSourceDataModel()
            imageSourceDataModel.sourceUrl = imageUrl
            imageSourceDataModel.metaData = story?.alternative?.home?.default?.heroImage?.heroImageMetadata
            imageSourceDataModel.isEnabled = urlBuilder.isEnabledFor(imageUrl)
            // Requests a 1080 by 720 cropped image; both branches use the same settings.
            urlBuilder.setWidth(1080)
                .setHeight(720).setCrop(true).build()
            logdExt("image magazine url == ".plus(urlBuilder.buildUrl(imageSourceDataModel)))
            heroImageView?.setImageURI((urlBuilder.buildUrl(imageSourceDataModel)), null)
        } else if (!story?.heroImageS3Key.isNullOrEmpty()) {
            val imageSourceDataModel = ImageSourceDataModel()
            imageSourceDataModel.sourceUrl = story?.heroImageS3Key
            imageSourceDataModel.metaData = story?.heroImageMeta
            // The branch condition has already checked this key for null and empty.
            imageSourceDataModel.isEnabled = urlBuilder.isEnabledFor(story?.heroImageS3Key!!)
            urlBuilder.setWidth(1080)
                .setHeight(720).setCrop(true).build()

            logdExt("image magazine url == ".plus(urlBuilder.buildUrl(imageSourceDataModel)))
            heroImageView?.setImageURI((urlBuilder.buildUrl(imageSourceDataModel)), null)
        }
        heroImageView?.setOnClickListener {
            view -> onHeroImageClick(view)
        }
    }

    private fun onHeroImageClick(view: View?) {
        UiDispatcher.instance.schedule(Runnable {
            launchStoryPager()
        })
    }

    private fun launchStoryPager() {
        var articlePagerActivityIntent = Intent(context, StoryPagerActivity::class.java)
        // The list is the JSON string saved under key_label_story_list, parsed with a TypeToken so
        // Gson keeps the ArrayList<Story> element type.
        val storyList: ArrayList<Story> = Gson()
            .fromJson(
                AppUtils.getStringPref(heroImageView?.context as Context, "key_label_story_list"),
                object : TypeToken<ArrayList<Story>>() {}.type
            )

        val storyPagerActivityBundle = Bundle()
        // Position is always 0, so the pager opens at the first story of that list.
        val storyPosition = 0
        storyPagerActivityBundle.putInt("spa_args_story_position", storyPosition)
        StoryStack.getStack().push(storyList)
        // Of these three, only the entity id can be null when arguments exist, since the other two
        // reads have defaults; a missing extra_entity_id throws here on tap.
        storyPagerActivityBundle.putInt("spa_args_magazine_id", magazineId!!)
        storyPagerActivityBundle.putString("spa_args_entity_id", entityId!!)
        storyPagerActivityBundle.putBoolean("spa_args_collection_access", collectionAccess!!)
        articlePagerActivityIntent.putExtra("story_pager_activity_bundle", storyPagerActivityBundle)
        startActivity(articlePagerActivityIntent)
    }

}
