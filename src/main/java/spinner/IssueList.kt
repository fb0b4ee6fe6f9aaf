package spinner

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The "CONTACT_US_ISSUE_LIST" remote config value: the issues offered in the feedback form.
 */
data class IssueList(
    @Expose
    @SerializedName("issues")
    val issues: List<AppIssue> = ArrayList()
)
