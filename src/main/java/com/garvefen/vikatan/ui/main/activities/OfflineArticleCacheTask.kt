package com.garvefen.vikatan.ui.main.activities

import ao.g_2
import com.garvefen.oxygen.models.story.Story
import ll.a_2
import app.progress.Bookmark
import qf.f_2
import qk.i_2

/**
 * Stores the story as a bookmark only when none is found for the same id.
 */
class OfflineArticleCacheTask(private val story: Story, private val activity: MainActivity): (g_2<MainActivity>) -> Unit {
  override fun invoke(it: g_2<MainActivity>) {
    val content = f_2().t(story)
    val bookmark = Bookmark(story.id, content, story.publishedAt)
    activity.getCompositeDisposable().a(
      i_2.x {
        activity.let {
          val dao = it.getDatabase()?.getDao4()
          // chapterId must be non-null here, or this throws.
          val bookmarkEntity = dao?.findById(bookmark.chapterId!!)
          if (bookmarkEntity == null) {
            it.getDatabase()?.getDao4()?.insert(bookmark)
          }
        }
      }
        .L(a_2.a())
        .F()
    )
    // trim the offline store once it holds more than 200 articles
    val noOfArticles = activity.getDatabase()?.getDao4()?.all?.size!!
    // Strictly above 200, so nothing is trimmed at exactly 200.
    if (noOfArticles > 200) {
      activity.getDatabase()?.getDao4()?.deleteOldest()
    }
  }
}
