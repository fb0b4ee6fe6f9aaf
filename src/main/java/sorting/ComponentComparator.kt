package sorting

import app.entity.MasterEntity

/**
 * Implementers supply components and an Int comparison result for one component.
 */
interface ComponentComparator {
    fun getComponents(): List<MasterEntity>
    fun compareComponents(issue: MasterEntity): Int
}
