package math

import kotlin.math.roundToInt

object MathUtils {

    /**
     * Rounds to the nearest whole number; a half rounds up.
     */
    fun roundToInt(value: Float): Int = value.roundToInt()
}
