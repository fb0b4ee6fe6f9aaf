package analytics

import java.util.TimeZone

/**
 * Moves [millis] by the default time zone's offset at that instant, so that the wall-clock time
 * it shows in the device's zone is the time it shows in GMT. For example, midnight of an issue
 * date in India (GMT+05:30) becomes midnight GMT of the same date. Issue dates are stored and
 * looked up in this form.
 */
fun convertMillis(millis: Long): Long = millis + TimeZone.getDefault().getOffset(millis)

/**
 * The same conversion as [convertMillis]. [caller] is not used; the screens pass themselves.
 */
fun getGmtTimeMillis(caller: Any?, millis: Long): Long = convertMillis(millis)

@JvmName("gmtTimeMillisOf")
fun Any.getGmtTimeMillis(millis: Long): Long = convertMillis(millis)
