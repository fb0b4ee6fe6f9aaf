package spinner

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One selectable issue of the contact-us form. id is what the feedback request sends as app_issue.
 */
data class AppIssue(
    @Expose
    @SerializedName("id")
    val id: String,

    @Expose
    @SerializedName("name")
    val name: String
)
