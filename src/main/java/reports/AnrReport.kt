package reports

import com.facebook.internal.instrument.InstrumentData
import java.io.File

/**
 * One ANR report: the process's short message and the main thread's stack. It is kept as a file
 * in the instrument directory from [save] until [clear].
 */
class AnrReport private constructor(private val data: InstrumentData) : Comparable<AnrReport> {

    fun isValid(): Boolean = data.isValid

    fun save() {
        data.save()
    }

    fun clear() {
        data.clear()
    }

    override fun compareTo(other: AnrReport): Int = data.compareTo(other.data)

    /**
     * The report's JSON parameters, as they are put into the upload.
     */
    override fun toString(): String = data.toString()

    object Builder {
        @JvmStatic
        fun build(cause: String?, stackTrace: String?): AnrReport =
            AnrReport(InstrumentData.Builder.build(cause, stackTrace))

        @JvmStatic
        fun load(file: File): AnrReport = AnrReport(InstrumentData.Builder.load(file))
    }
}
