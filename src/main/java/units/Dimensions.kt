/*
 * Both conversions go through TypedValue.applyDimension with the caller's metrics, so the results
 * follow that display's density and font scale.
 */
package units

import android.util.DisplayMetrics
import android.util.TypedValue
import kotlin.math.roundToInt

/**
 * Converts sizes to pixels for given display metrics.
 */
object Dimensions {

    fun dpToPx(dp: Int, metrics: DisplayMetrics): Int {
        // Rounded to the nearest int; for example, 10 dp at density 1.5 gives 15.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).roundToInt()
    }

    /**
     * Returned unrounded as a float, the form text sizes take.
     */
    fun spToPx(sp: Int, metrics: DisplayMetrics): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), metrics)
    }
}
