/*
 * Turns a millisecond timestamp into a display string: within one local day of now, a today,
 * tomorrow or yesterday prefix plus HH:mm, otherwise the full date and time.
 */
package net.fenrevia.q5.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalenderUtils {
    companion object {

        /**
         * 时间显示：今天、明天、昨天显示为“今天 HH:mm”等，其余显示完整日期
         */
        fun getToday(time: Long): String {
            val target = Calendar.getInstance()
            target.timeInMillis = time
            val today = Calendar.getInstance()
            val hourMinute = SimpleDateFormat("HH:mm", Locale.getDefault()).format(target.time)
            // 23:30 today and 00:30 the next day are an hour apart yet differ by 1, giving the
            // tomorrow prefix.
            val days = dayIndex(target) - dayIndex(today)
            return when (days) {
                0L -> "今天 $hourMinute"
                1L -> "明天 $hourMinute"
                -1L -> "昨天 $hourMinute"
                else -> SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(target.time)
            }
        }

        private fun dayIndex(calendar: Calendar): Long {
            // The offsets make days split at local midnight, and floorDiv keeps times before 1970
            // in the right day.
            val offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)
            return Math.floorDiv(calendar.timeInMillis + offset, 24L * 60 * 60 * 1000)
        }
    }
}
