/*
 * Holds one downloaded magazine issue record: issue id, type and view type, issue and download
 * dates, file name and wrapper path, owning user, a past-issue flag kept as a string, and a
 * version.
 */
package app.entity

data class MasterEntity(
    val masterId: Int?,
    val issueId: String?,
    val magazineType: String?,
    val dateIssued: String?,
    val dateDownloaded: String?,
    val fileNameInSd: String?,
    val magazineViewType: String?,
    val userId: String?,
    val isPastIssue: String?,
    val wrapperFilePath: String?,
    val version: String?,
) {
    /**
     * Replaces the generated toString with its own class name and labels, so log output does not
     * match the property names; any absent field prints as null.
     */
    override fun toString(): String {
        return "VikatanMasterEntity(" +
                "Id=$masterId, " +
                "IssueId=$issueId, " +
                "MagazineType=$magazineType, " +
                "DateIssued=$dateIssued, " +
                "DateDownloaded=$dateDownloaded, " +
                "fileNameInSd=$fileNameInSd, " +
                "MagazineViewType=$magazineViewType, " +
                "UserId=$userId, " +
                "isPastIssue=$isPastIssue, " +
                "wrapperFilePath=$wrapperFilePath, " +
                "Version=$version)"
    }
}
