package scroll

import common.SizeUnit
import views.CustomRecyclerView
import views.PagerHostView
import views.PagerView
import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Controls a view's scroll state. See sub-classes for example use-cases.
 */
abstract class PageScroller {

    /**
     * Gets the current page of the view.
     */
    abstract fun getCurrentPage(): Int

    /**
     * Gets the total number of available items a view may scroll through.
     */
    abstract fun getPageCount(): Int

    /**
     * Gets the scrollable range in pixels; 0 unless overridden.
     */
    open fun getScrollRange(): Int {
        return 0
    }

    /**
     * Gets the current scrolling offset; 0 unless overridden.
     */
    open fun getScrollOffset(): Int {
        return 0
    }

    /**
     * Scrolls the view to the offset given in [sizeUnit]; does nothing unless overridden.
     */
    open fun scrollBy(px: Int, sizeUnit: SizeUnit) {
        // no-op
    }

    /**
     * Gets an accessor to a view's [DisplayMetrics] object.
     */
    abstract fun getMetrics(): DisplayMetrics?

    /**
     * Scrolls the view to show the provided page.
     */
    abstract fun scrollToPage(page: Int)

    /**
     * Scrolls the view to the end.
     */
    open fun scrollToEnd() {
        // no-op
    }
    /**
     * A scroller for a [PagerHostView].
     */
    class ViewPager2Scroller(
        val viewPager: PagerHostView
    ) : PageScroller() {

        /**
         * Display metrics are read once, at construction.
         */
        private val metrics = viewPager.resources.displayMetrics

        override fun getCurrentPage(): Int {
            return viewPager.viewPager.currentItem
        }

        override fun getPageCount(): Int {
            // With no adapter the count is 0, so scrollToPage ignores every page.
            return viewPager.viewPager.adapter?.count ?: 0
        }

        override fun getMetrics(): DisplayMetrics {
            return metrics
        }

        override fun scrollToPage(page: Int) {
            val numPages = getPageCount()
            // Out-of-range pages are ignored silently, including every page when the count is 0.
            if (page in 0..<numPages) {
                return viewPager.viewPager.setCurrentItem(page)
            }
        }
    }

    /**
     * A scroller for a [PagerView].
     */
    class ViewPagerScroller(
        val viewPager: PagerView
    ) : PageScroller() {

        private val metrics = viewPager.resources.displayMetrics

        override fun getCurrentPage(): Int {
            return viewPager.viewPager.currentItem
        }

        override fun getPageCount(): Int {
            return viewPager.viewPager.adapter?.itemCount ?: 0
        }

        override fun getMetrics(): DisplayMetrics {
            return metrics
        }

        override fun scrollToPage(page: Int) {
            val numPages = getPageCount()
            if (page in 0..<numPages) {
                // Unlike ViewPager2Scroller, this passes true for a smooth scroll.
                return viewPager.viewPager.setCurrentItem(page, true)
            }
        }
    }

    /**
     * A scroller for a RecyclerView that uses the view's default smooth scroll.
     */
    class RecyclerScroller(
        val view: CustomRecyclerView,
        val direction: Direction
    ) : PageScroller() {

        private val metrics = view.resources.displayMetrics

        override fun getCurrentPage(): Int {
            return view.getEdgePosition(direction)
        }

        override fun getPageCount(): Int {
            return view.layoutManager?.itemCount ?: 0
        }

        override fun getMetrics(): DisplayMetrics {
            return metrics
        }

        override fun getScrollRange(): Int {
            return view.getScrollRange()
        }

        override fun getScrollOffset(): Int {
            // A layout manager that is not a LinearLayoutManager reads the vertical offset.
            return if (view.getLinearLayoutManager()?.orientation == LinearLayoutManager.HORIZONTAL) {
                view.computeHorizontalScrollOffset()
            } else {
                view.computeVerticalScrollOffset()
            }
        }

        /**
         * px is an absolute target offset, not a delta. The extension subtracts the current offset
         * before scrolling.
         */
        override fun scrollBy(px: Int, sizeUnit: SizeUnit) {
            view.scrollBy(px, sizeUnit, metrics)
        }

        override fun scrollToEnd() {
            // getScrollRange is already in pixels, so PX is passed and no conversion happens.
            view.scrollBy(view.getScrollRange(), SizeUnit.PX, metrics)
        }

        override fun scrollToPage(page: Int) {
            val numPages = getPageCount()
            if (page in 0..<numPages) {
                // Pages outside 0 until the page count are ignored.
                return view.smoothScrollToPosition(page)
            }
        }
    }

    /**
     * A scroller for a RecyclerView that moves to a page with its own smooth scroller.
     */
    class SmoothRecyclerScroller(
        val view: CustomRecyclerView,
        val direction: Direction
    ) : PageScroller() {

        private val metrics = view.resources.displayMetrics

        override fun getCurrentPage(): Int {
            return view.getEdgePosition(direction)
        }

        override fun getPageCount(): Int {
            return view.layoutManager?.itemCount ?: 0
        }

        override fun getMetrics(): DisplayMetrics {
            return metrics
        }

        override fun getScrollRange(): Int {
            return view.getScrollRange()
        }

        override fun getScrollOffset(): Int {
            return if (view.getLinearLayoutManager()?.orientation == LinearLayoutManager.HORIZONTAL) {
                view.computeHorizontalScrollOffset()
            } else {
                view.computeVerticalScrollOffset()
            }
        }

        override fun scrollBy(px: Int, sizeUnit: SizeUnit) {
            view.scrollBy(px, sizeUnit, metrics)
        }

        override fun scrollToEnd() {
            view.scrollBy(view.getScrollRange(), SizeUnit.PX, metrics)
        }

        override fun scrollToPage(page: Int) {
            val numPages = getPageCount()
            if (page in 0..<numPages) {
                // A new scroller is built for every call.
                val scroller = PageSmoothScroller(view.context)
                // Target position of the smooth scroll
                scroller.targetPosition = page
                // Nothing scrolls when the layout manager is null.
                view.layoutManager?.startSmoothScroll(scroller)
            }
        }

        /**
         * Smooth scroller whose speed depends on the screen density.
         */
        class PageSmoothScroller(context: Context) : LinearSmoothScroller(context) {

            /**
             * Time in milliseconds to scroll one inch, whatever the density.
             */
            val millisecondsPerInch = 50f

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // At densityDpi 440 this gives 50 / 440 ≈ 0.114 ms per pixel, so 440 px (one inch)
                // takes 50 ms.
                return millisecondsPerInch / displayMetrics.densityDpi
            }

            override fun getHorizontalSnapPreference(): Int {
                return -1
            }

            override fun getVerticalSnapPreference(): Int {
                return -1
            }
        }
    }
}
