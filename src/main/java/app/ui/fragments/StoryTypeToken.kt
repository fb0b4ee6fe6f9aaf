/*
 * Gives Gson the generic Story type so that story JSON parses into a Story object.
 */
package app.ui.fragments

import com.google.gson.reflect.TypeToken
import com.garvefen.oxygen.models.story.Story

class StoryTypeToken internal constructor() : TypeToken<Story>() {
}
