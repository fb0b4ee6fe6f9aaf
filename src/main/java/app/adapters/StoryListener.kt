/*
 * Callbacks that a story list's host implements for clicks, position changes, actions, refresh and
 * toggles.
 */
package app.adapters

import com.garvefen.oxygen.models.story.Story

interface StoryListener {
   fun onStoryClick(story: Story?)
   fun onStoryPositionChange(prev: Int, story: Story?, next: Int)
   fun onStoryAction(story: Story?, action: Int?)
   fun onRefresh()
   fun onStoryToggle(newState: Boolean, position: Int?, story: Story)
}
