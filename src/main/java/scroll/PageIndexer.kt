package scroll

import android.util.DisplayMetrics
import androidx.recyclerview.widget.RecyclerView
import units.Dimensions

/**
 * Computes page indexes and offsets for a pager of [itemCount] items.
 */
abstract class PageIndexer(
    val itemCount: Int
) {

    /**
     * Converts a dp offset to pixels, shifted by the indexer's offset and kept within its bounds.
     */
    abstract fun indexAt(offset: Int): Int

    /**
     * Gets the index [n] pages after the start index.
     */
    abstract fun nextIndex(n: Int): Int

    /**
     * Gets the index [n] pages before the start index.
     */
    abstract fun previousIndex(n: Int): Int

    /**
     * Supports paging beyond the start and end of the list indefinitely.
     */
    class CircularPageIndexer(
        val startIndex: Int,
        val pageCount: Int,
        val wrapSize: Int,
        val offset: Int,
        val metrics: DisplayMetrics
    ) : PageIndexer(itemCount = pageCount) {

        override fun indexAt(offset: Int): Int {
            // Kotlin's % keeps the dividend's sign, so -3 % 10 is -3 and becomes 7. The result is
            // always in 0 until wrapSize. A wrapSize of 0 throws ArithmeticException.
            val remainder = (Dimensions.dpToPx(offset, metrics) + this@CircularPageIndexer.offset) % wrapSize
            return if (remainder < 0) remainder + wrapSize else remainder
        }

        override fun nextIndex(n: Int): Int {
            return when {
                // Wraps past the end: start 3, n 4 and 5 pages give 2. itemCount equals pageCount,
                // so the modulus is never 0 here.
                itemCount > 0 -> (startIndex + n) % pageCount
                else -> RecyclerView.NO_POSITION
            }
        }

        override fun previousIndex(n: Int): Int {
            return when {
                // mod is never negative for a positive divisor: start 1, n 3 and 5 pages give 3.
                itemCount > 0 -> (startIndex - n).mod(pageCount)

                else -> RecyclerView.NO_POSITION
            }
        }
    }

    /**
     * Does not support paging beyond the start and end of the list.
     */
    class LinearPageIndexer(
        val startIndex: Int,
        val pageCount: Int,
        val maxIndex: Int,
        val offset: Int,
        val metrics: DisplayMetrics
    ) : PageIndexer(itemCount = pageCount) {

        override fun indexAt(offset: Int): Int {
            // The result is clamped to 0..maxIndex with no wrapping.
            return minOf(
                maxOf(0, Dimensions.dpToPx(offset, metrics) + this@LinearPageIndexer.offset),
                maxIndex
            )
        }

        override fun nextIndex(n: Int): Int {
            return when {
                // Stops at the last page instead of wrapping: start 3, n 4 and 5 pages give 4.
                itemCount > 0 -> minOf(startIndex + n, pageCount - 1)

                else -> RecyclerView.NO_POSITION
            }
        }

        override fun previousIndex(n: Int): Int {
            return when {
                // Stops at 0 instead of wrapping.
                itemCount > 0 -> maxOf(0, startIndex - n)

                else -> RecyclerView.NO_POSITION
            }
        }
    }
}
