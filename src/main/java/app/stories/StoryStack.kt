package app.stories

import com.garvefen.oxygen.models.story.Story
import java.util.Stack

/**
 * Hands story lists to the screen about to open: the opener pushes the list, and the story pager
 * or audio player reads the top entry. There is one stack for the whole process; every accessor
 * below returns it.
 */
object StoryStack {
    private val stories = Stack<ArrayList<Story>>()

    @get:JvmName("stackValue")
    val stack: Stack<ArrayList<Story>>
        get() = stories

    @get:JvmName("instanceValue")
    val instance: StoryStack
        get() = this

    @JvmStatic
    fun getStack(): Stack<ArrayList<Story>> = stories

    @JvmStatic
    fun stack(): Stack<ArrayList<Story>> = stories

    @JvmStatic
    fun getInstance(): Stack<ArrayList<Story>> = stories

    @JvmStatic
    fun pagerStack(): Stack<ArrayList<Story>> = stories

    @JvmStatic
    fun audioStack(): Stack<ArrayList<Story>> = stories
}
