package converters

import androidx.room.TypeConverter
import java.util.Date

/**
 * Converts between epoch milliseconds and Date. Null stays null both ways.
 */
class DateConverter {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? = date?.time

    /** Same as [fromTimestamp]. */
    fun toDate(value: Long?): Date? = fromTimestamp(value)

    /** Same as [fromTimestamp]. */
    fun convert(value: Long?): Date? = fromTimestamp(value)
}
