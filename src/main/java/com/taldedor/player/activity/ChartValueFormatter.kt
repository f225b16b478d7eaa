/*
 * Turns a chart value into a label, with the mode fixed by variant: 0 gives a price, 1 a Jalali
 * date counted back from today, and any other value a whole number in local digits.
 */
package com.taldedor.player.activity

import app.chart.AppValueFormatter
import com.taldedor.player.utils.PersianUtils
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Formats chart values as currency, as recent day labels or as plain numbers, depending on [variant].
 */
class ChartValueFormatter(private val variant: Int) : AppValueFormatter() {

    override fun formatValue(value: Float): String {
        return when (variant) {
            0 -> if (value == 0f) "" else PersianUtils.formatPrice(value.toDouble(), false)
            1 -> {
                // Rounds to the nearest day, so 2.6 means three days ago; only 0 to 29 get a date,
                // cut to its first 8 characters.
                val daysAgo = value.roundToInt()
                if (daysAgo in 0 until 30) {
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -daysAgo)
                    val date = PersianUtils.formatJalaliDate(cal.time)
                    date.substring(0, 8)
                } else {
                    ""
                }
            }
            else -> {
                // Truncates rather than rounds, so 0.9 becomes 0 and prints empty.
                val v = value.toInt()
                if (v == 0) "" else PersianUtils.toLocalDigits(v.toString())
            }
        }
    }
}
