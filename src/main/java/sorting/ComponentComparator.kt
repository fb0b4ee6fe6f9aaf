package sorting

import app.entity.MasterEntity

/**
 * Implementers supply the old database's issues and delete one, returning the number of rows deleted.
 */
interface ComponentComparator {
    fun getComponents(): List<MasterEntity>
    fun deleteIssue(issue: MasterEntity): Int
}
