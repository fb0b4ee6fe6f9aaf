/*
 * Binds the breaking-news row of a list: a header that shows either a greeting banner or a
 * special-page banner, both read from stored preferences, above an auto-scrolling ViewPager of
 * stories. bind picks the header, wires its clicks, rebuilds the story list with linked slugs and
 * installs a fresh pager adapter. The AutoScroller is state shared between bind, which creates it
 * when absent, and the pager's attach listener, which starts it on attach and stops and discards
 * it on detach. Story taps go through UiDispatcher before openStoryPager pushes one story onto
 * StoryStack and starts StoryPagerActivity.
 */
package app.ui.viewholder

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import analytics.AnalyticsTracker
import analytics.AppConstants
import analytics.AppUtils
import analytics.CommonUtils
import app.adapters.BreakingNewsPagerAdapter
import app.dialogs.AutoScroller
import app.stories.StoryStack
import app.state.RequestParams
import app.state.UiDispatcher
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garvefen.R
import com.garvefen.oxygen.models.CollectionInnerListModel
import com.garvefen.oxygen.models.story.Story
import com.garvefen.vikatan.GarveFen
import com.garvefen.vikatan.photoeditor.CategoryActivity
import com.garvefen.vikatan.ui.main.activities.StoryPagerActivity
import com.garvefen.vikatan.ui.main.activities.WebActivity

class BreakingNewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val pager: ViewPager = itemView.findViewById(R.id.breaking_news_story_item_vp_pager)
    /**
     * Created in bind with the pager and 3 when absent, and set back to null on detach so the next
     * bind builds a new one.
     */
    var autoScroller: AutoScroller? = null

    private val greetTitle: TextView = itemView.findViewById(R.id.greet_title)
    private val greetBanner: SimpleDraweeView = itemView.findViewById(R.id.greet_banner)
    private val greetLayout: RelativeLayout = itemView.findViewById(R.id.greet_rl)

    private val specialPageTitle: TextView = itemView.findViewById(R.id.special_page_title)
    private val specialPageTitleBg: SimpleDraweeView = itemView.findViewById(R.id.special_page_title_bg)
    private val specialPageLayout: RelativeLayout = itemView.findViewById(R.id.special_page_layout)

    /**
     * Ties scrolling to the pager's window lifetime: it starts on attach and stops on detach.
     * Clearing the field on detach means a recycled holder gets a new AutoScroller on its next
     * bind instead of restarting a stopped one.
     */
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            if (null != autoScroller) {
                val scroller = autoScroller
                scroller?.start()
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            if (null != autoScroller) {
                val scroller = autoScroller
                scroller?.stop()
                autoScroller = null
            }
        }
    }

    init {
        pager.addOnAttachStateChangeListener(attachListener)
    }

    fun bind(breakingNewsCollectionList: CollectionInnerListModel) {
        val greetingsPref : String = CommonUtils.getStringPref(itemView.context, "image_editor_pref")
        val greetingsVisibility : String = CommonUtils.getStringPref(itemView.context, "image_editor_visibility")
        val specialPagePref : String = CommonUtils.getStringPref(itemView.context, "special_page_value")
        // Stays empty unless the special-page JSON parses, so the special-page branch below is
        // skipped when the preference is missing.
        var specialPageVisibility = ""

        var jsonObject: JsonObject? = null
        if (!TextUtils.isEmpty(specialPagePref)) {
            jsonObject = Gson().fromJson(specialPagePref, PageJsonTypeToken().type)
            if (jsonObject != null) {
                specialPageVisibility = jsonObject?.get("visibility")!!.asString
            }
        }

        // The greeting wins over the special page. Each is shown only for the value "Y", and when
        // both are "Y" only the greeting is visible. Every branch sets both layouts, so a recycled
        // row never keeps the visibility from the previous bind.
        if (greetingsVisibility == "Y"){
            val greetingsPrefModel = CommonUtils.parseGreeting(greetingsPref)
            greetTitle.text = greetingsPrefModel?.greetTitle
            greetBanner.setImageURI(greetingsPrefModel?.bannerImageUrl)
            greetLayout.visibility = View.VISIBLE
            specialPageLayout.visibility = View.GONE
        } else if (specialPageVisibility == "Y") {
            greetLayout.visibility = View.GONE
            if (jsonObject != null) {
                specialPageTitle.text = jsonObject?.get("title")!!.asString
                specialPageTitleBg.setImageURI(jsonObject?.get("image_url")!!.asString)
                specialPageLayout.visibility = View.VISIBLE
            }
        } else {
            greetLayout.visibility = View.GONE
            specialPageLayout.visibility = View.GONE
        }

        greetLayout.setOnClickListener {
            onGreetingsClicked()
        }

        specialPageLayout.setOnClickListener {
            onSpecialPageClicked(jsonObject)
        }

        val storyList = breakingNewsCollectionList.storyList
        if(storyList.isNullOrEmpty().not()) {
            val updatedBreakingNewsStoryList = ArrayList<Story>()
            // Stories that carry a linked slug are replaced by a new Story built from their id,
            // linked slug, hero image key, headline and publish time. Other stories are kept as
            // they are, so the rebuilt list has the same length and order as storyList.
            storyList.forEach { it ->
                if (!TextUtils.isEmpty(it.storyMetaData.linkedStorySlug)) {
                    updatedBreakingNewsStoryList.add(Story(it.id, it.storyMetaData.linkedStorySlug,
                            it.heroImageS3Key, it.headline, it.publishedAt))
                } else
                    updatedBreakingNewsStoryList.add(it)
            }

            if(autoScroller == null) {
                autoScroller = AutoScroller(pager,3)
            }

            // The adapter is recreated on every bind, so the pager and the click lambda use this
            // bind's storyList and rebuilt list.
            pager.adapter = BreakingNewsPagerAdapter(storyList) { view ->
                onStoryClickDebounced(breakingNewsCollectionList, updatedBreakingNewsStoryList, view)
            }
        }
    }

    /**
     * Logs the click with the device id, plus the user id when the user is logged in. The try
     * block discards any failure, so the analytics step cannot stop CategoryActivity from opening.
     */
    private fun onGreetingsClicked() {
        try{
            val bundle = Bundle()
            bundle.putString("deviceid", AppConstants.getAndroidId(itemView.context))
            if(GarveFen.getInstance().isUserLoggedIn)
                bundle.putString(AppConstants.getUserIdKey(), RequestParams.instance.userDetail?.userId)
            AnalyticsTracker().logFirebaseEvent("greetings_click", bundle)

        } catch (e: Exception){}

        val intent = Intent(itemView.context, CategoryActivity::class.java)
        itemView.context.startActivity(intent)
    }

    /**
     * When the user is logged in, appends id, utype and deviceid to page_url. id is the user's
     * vuid encoded as UTF-8, then Base64 without line wraps, then URL-encoded because Base64
     * output can contain '+', '/' and '='. The separator is '&' if the URL already has '?',
     * otherwise '?'. For example, "page?a=1" becomes "page?a=1&id=…&utype=…&deviceid=…".
     */
    private fun onSpecialPageClicked(jsonObject: JsonObject?) {
        if (jsonObject != null) {
            var url = jsonObject.get("page_url")!!.asString.trim()

            if (GarveFen.getInstance().isUserLoggedIn) {
                val id = Base64.encodeToString(RequestParams.instance.userDetail.vuid!!.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                val type = RequestParams.instance.userDetail.userType
                val utype = "utype=$type"
                val deviceid = "deviceid=" + AppConstants.getAndroidId(itemView.context)
                val idQueryParam = "id=" + java.net.URLEncoder.encode(id, "UTF-8") + "&$utype&$deviceid"

                if (url.contains("?")) {
                    url += "&$idQueryParam"
                } else {
                    url += "?$idQueryParam"
                }
            }

            val intent = Intent(itemView.context, WebActivity::class.java)
            intent.putExtra(WebActivity().titleExtraKey, jsonObject.get("title")!!.asString)
            intent.putExtra(WebActivity().urlExtraKey, url)
            itemView.context.startActivity(intent)
        }
    }

    /**
     * Hands the open off to UiDispatcher.schedule instead of opening the story pager directly
     * inside the click.
     */
    private fun onStoryClickDebounced(breakingNewsCollectionList: CollectionInnerListModel, clonedBreakingNewsStoryList: ArrayList<Story>, view: View){
        UiDispatcher.schedule(Runnable {
            openStoryPager(breakingNewsCollectionList, clonedBreakingNewsStoryList, view)
        })
    }

    /**
     * Uses the pager's current item, not the clicked view, as the index into both
     * collectionItemList and the rebuilt list, so it relies on both sharing the pager's order. It
     * opens only when the current item has a linked slug, and it pushes a one-story list onto
     * StoryStack, which is why the start position is 0.
     */
    private fun openStoryPager(breakingNewsCollectionList: CollectionInnerListModel, clonedBreakingNewsStoryList: ArrayList<Story>, view: View){
        val currentPosition = pager.currentItem
        val linkedStorySlug: String? = breakingNewsCollectionList.collectionItemList?.get(currentPosition)?.story?.storyMetaData?.linkedStorySlug
        if(!TextUtils.isEmpty(linkedStorySlug)) {

            val filteredStoryList = ArrayList<Story>()
            filteredStoryList.add(clonedBreakingNewsStoryList[currentPosition])

            val context = view.context
            val intent = Intent(context, StoryPagerActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("spa_args_story_position", 0)
            StoryStack.instance.stack.push(filteredStoryList)
            intent.putExtra("story_pager_activity_bundle", bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Gives Gson the JsonObject type when it parses the special-page preference.
     */
    class PageJsonTypeToken : TypeToken<JsonObject>()
}
