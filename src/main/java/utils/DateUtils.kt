package utils

import analytics.convertMillis
import android.content.Context

object DateUtils {

    /**
     * The issue date in the form the magazine preview takes it: the collection date in
     * milliseconds, converted with [convertMillis] as the app stores issue dates.
     */
    fun formatIssueDate(context: Context, collectionDate: Long): Long = convertMillis(collectionDate)
}
