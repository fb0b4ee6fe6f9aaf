/*
 * Saves a story as a JSON bookmark in the activity's offline story store, then trims the store.
 * The insert runs on the IO scheduler and is skipped if a row with the same story id already
 * exists. Its subscription is added to the activity's composite disposable. The size check and
 * trim run on the thread that calls invoke.
 */
package com.garvefen.vikatan.ui.main.activities

import org.jetbrains.anko.AnkoAsyncContext
import com.garvefen.oxygen.models.story.Story
import io.reactivex.schedulers.Schedulers
import app.progress.Bookmark
import com.google.gson.Gson
import io.reactivex.Observable

class OfflineArticleCacheTask(private val story: Story, private val activity: MainActivity): (AnkoAsyncContext<MainActivity>) -> Unit {
  override fun invoke(it: AnkoAsyncContext<MainActivity>) {
    val content = Gson().toJson(story)
    val bookmark = Bookmark(story.id, content, story.publishedAt)
    activity.getCompositeDisposable().add(
      Observable.fromCallable {
        activity.let {
          val dao = it.database?.getOfflineStoryStore()
          // bookmark.chapterId must be non-null, or the !! throws inside the callable.
          val bookmarkEntity = dao?.getByStoryId(bookmark.chapterId!!)
          if (bookmarkEntity == null) {
            it.database?.getOfflineStoryStore()?.insert(bookmark)
          }
        }
      }
        .subscribeOn(Schedulers.io())
        .subscribe()
    )
    // trim the offline store once it holds more than 200 articles
    val noOfArticles = activity.database?.getOfflineStoryStore()?.getAll()?.size!!
    if (noOfArticles > 200) {
      activity.database?.getOfflineStoryStore()?.deleteOldest()
    }
  }
}
