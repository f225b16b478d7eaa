package app.chart;

import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Base of the app's chart value formatters: formatValue gives the text of a value, formatPieValue
 * that of a pie slice (the plain value text unless a subclass says otherwise).
 */
public abstract class AppValueFormatter extends ValueFormatter {

    public String formatValue(float value) {
        return String.valueOf(value);
    }

    public String formatPieValue(float value) {
        return formatValue(value);
    }

    @Override
    public String getFormattedValue(float value) {
        return formatValue(value);
    }

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {
        return formatPieValue(value);
    }
}
