package com.taldedor.player.activity

import android.view.KeyEvent
import app.chart.AppValueFormatter
import com.taldedor.player.utils.PersianUtils
import com.github.mikephil.charting.charts.PieChart
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import org.json.JSONArray
import kotlin.math.roundToInt

/**
 * Formats daily revenue axis labels or pie chart percentages, depending on [variant].
 */
class RevenueAxisFormatter private constructor(
    private val variant: Int,
) : AppValueFormatter() {

    var host: KeyEvent.Callback? = null
    var data: Any? = null

    /** Daily labels: [data] holds the date strings, [host] the activity. */
    constructor(data: JSONArray, host: RevenueActivity) : this(0) {
        this.data = data
        this.host = host
    }

    /** Pie chart: [data] holds a [DecimalFormat] instance. */
    constructor() : this(1)

    /**
     * Variant 0 needs data to be a JSONArray and host a RevenueActivity. Variant 1 needs data to
     * be a DecimalFormat.
     */
    override fun formatValue(v: Float): String {
        return when (variant) {
            0 -> {
                val labels = data as JSONArray
                val i = v.roundToInt()
                // An index outside the labels gives an empty label. With 7 labels, index 7 gives
                // "".
                if (i < 0 || i >= labels.length()) {
                    ""
                } else {
                    // SimpleDateFormat.parse throws ParseException when a label does not match the
                    // pattern.
                    val t = ((host as RevenueActivity).dateFormat.get() as SimpleDateFormat)
                        .parse(labels.getString(i))
                    val r = PersianUtils.formatJalaliDate(t)
                    // As in ChartValueFormatter, only the first 8 characters are kept.
                    r.substring(0, 8)
                }
            }
            else -> {
                val decimalFormat = data as DecimalFormat
                "${decimalFormat.format(v.toDouble())} %"
            }
        }
    }

    /**
     * The no-arg constructor sets neither field, so data must be given a DecimalFormat before use.
     * A null host, or one without percent values, gets the number without the percent sign.
     */
    override fun formatPieValue(v: Float): String =
        if (variant == 1) {
            val d = host as PieChart?
            if (d != null && d.isUsePercentValuesEnabled) {
                this.formatValue(v)
            } else {
                val f = data as DecimalFormat
                f.format(v.toDouble())
            }
        } else {
            super.formatPieValue(v)
        }
}
