package scroll

import common.SizeUnit
import views.CustomRecyclerView
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import units.Dimensions
import kotlin.math.roundToInt

/**
 * Gets the adapter position of the edge item for [direction].
 */
fun CustomRecyclerView.getEdgePosition(direction: Direction): Int {
    // Any layout manager that is not a LinearLayoutManager yields NO_POSITION.
    val edgePosition = getLinearLayoutManager()?.let { layoutManager ->
        when (direction) {
            Direction.PREVIOUS -> {
                // Scans the children from first to last.
                layoutManager.findFirstCompletelyVisibleItemPosition()
            }

            Direction.NEXT -> {
                // Check if we can scroll vertically or horizontally based on the orientation
                val canScroll = when (getLinearLayoutManager()?.orientation) {
                    LinearLayoutManager.VERTICAL -> canScrollVertically(1)
                    LinearLayoutManager.HORIZONTAL -> canScrollHorizontally(1)
                    else -> false
                }

                // While the list can still scroll forward, the first matched child is used. At the
                // end, the scan runs backward from the last child.
                if (canScroll) {
                    // Search from the first child
                    layoutManager.findFirstCompletelyVisibleItemPosition()
                } else {
                    // Search from the last child
                    layoutManager.findLastCompletelyVisibleItemPosition()
                }
            }
        }
    } ?: RecyclerView.NO_POSITION

    // Return the calculated edge position or -1 if no valid position found
    return edgePosition.takeIf { it != RecyclerView.NO_POSITION }
        ?: getLinearLayoutManager()?.let { layoutManager ->
            when (direction) {
                Direction.PREVIOUS -> layoutManager.findFirstVisibleItemPosition()
                Direction.NEXT -> layoutManager.findLastVisibleItemPosition()
            }
        } ?: RecyclerView.NO_POSITION
}

/**
 * Gets the current [LinearLayoutManager] instance of the [RecyclerView].
 */
fun CustomRecyclerView.getLinearLayoutManager(): LinearLayoutManager? {
    return layoutManager as? LinearLayoutManager
}

/**
 * Gets the scroll range in pixels.
 */
fun CustomRecyclerView.getScrollRange(): Int {
    return when (getLinearLayoutManager()?.orientation) {
        LinearLayoutManager.VERTICAL -> {
            // Content range minus the visible height, adding the padding back. For example, range
            // 3000, height 1000 and padding 20 + 20 give 2040.
            computeVerticalScrollRange() - height + paddingTop + paddingBottom
        }

        LinearLayoutManager.HORIZONTAL -> {
            computeHorizontalScrollRange() - width + paddingLeft + paddingRight
        }

        else -> {
            computeVerticalScrollRange() - height + paddingTop + paddingBottom
        }
    }
}

/**
 * Smoothly scrolls the [RecyclerView] to the offset [px] given in [sizeUnit].
 */
fun CustomRecyclerView.scrollBy(px: Int, sizeUnit: SizeUnit, metrics: DisplayMetrics) {
    val finalPx = when (sizeUnit) {
        SizeUnit.PX -> px
        SizeUnit.DP -> Dimensions.dpToPx(px, metrics)
        // The SP value is rounded to the nearest whole pixel.
        SizeUnit.SP -> Dimensions.spToPx(px, metrics).roundToInt()
    }

    // Only the distance from the current offset is scrolled: target 500 at offset 200 scrolls 300.
    // With no linear layout manager nothing scrolls.
    when (getLinearLayoutManager()?.orientation) {
        LinearLayoutManager.VERTICAL -> smoothScrollBy(
            /* dx */ 0,
            /* dy */ finalPx - computeVerticalScrollOffset()
        )

        LinearLayoutManager.HORIZONTAL -> smoothScrollBy(
            /* dx */ finalPx - computeHorizontalScrollOffset(),
            /* dy */ 0
        )
    }
}
