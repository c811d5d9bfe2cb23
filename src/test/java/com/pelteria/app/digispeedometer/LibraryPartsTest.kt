/*
 * Checks the paging indexers, the page scrollers over pager and list views, the vetoing observable
 * property and the touch-exploration check, each against Robolectric views and services. pages()
 * gives a list adapter whose rows are 100 px tall, and shown() puts a view into a new activity
 * sized 300 by 500 px, so scroll offsets and ranges come out as whole multiples of the row height.
 * Each test builds its own objects. The only state kept between calls is the touch-exploration
 * cache, which its test clears in finally.
 */
package com.pelteria.app.digispeedometer

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import app.accessibility.TouchExplorationChecker
import common.SizeUnit
import observable.ObservableProperty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scroll.Direction
import scroll.PageIndexer
import scroll.PageScroller
import views.CustomRecyclerView
import views.PagerHostView
import views.PagerView
import kotlin.reflect.KProperty

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    /**
     * Density and scaledDensity are both 2, so every dp or sp the indexers receive counts as 2 px.
     */
    private val metrics = DisplayMetrics().apply { density = 2f; scaledDensity = 2f }

    /**
     * Rows match the parent's width and are a fixed 100 px high, so with shown()'s 500 px height
     * five rows fill the screen.
     */
    private fun pages(count: Int) = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100) }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = count
    }

    /**
     * The activity is set up first, and only then is the view given its 300 by 500 px layout
     * params. The wait afterwards comes before any scroller reads child positions, which need a
     * finished layout.
     */
    private fun shown(view: View): View {
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(view, ViewGroup.LayoutParams(300, 500))
        idle(100)
        return view
    }

    @Test
    fun circularAndLinearIndexesAtTheEnds() {
        val circular = PageIndexer.CircularPageIndexer(startIndex = 3, pageCount = 5, wrapSize = 10, offset = 2, metrics = metrics)
        assertEquals(2, circular.nextIndex(4))
        assertEquals(3, circular.previousIndex(5))
        // offsets are in dp (2 px each here), shifted by 2 px and wrapped into 0..9
        assertEquals(6, circular.indexAt(-3))
        // Worked: -3 dp is -6 px, shifted to -4, which wraps to 6. Likewise 5 dp is 10 px, shifted
        // to 12, which wraps to 2.
        assertEquals(2, circular.indexAt(5))
        val linear = PageIndexer.LinearPageIndexer(startIndex = 3, pageCount = 5, maxIndex = 8, offset = 2, metrics = metrics)
        assertEquals(4, linear.nextIndex(4))
        assertEquals(0, linear.previousIndex(5))
        // The linear indexer clamps instead of wrapping: the same shifts give -8 px and 12 px,
        // which end at 0 and at maxIndex 8.
        assertEquals(0, linear.indexAt(-5))
        assertEquals(8, linear.indexAt(5))
        // With no pages there is nothing to step to, so the answer is RecyclerView.NO_POSITION
        // rather than an index.
        assertEquals(RecyclerView.NO_POSITION, PageIndexer.LinearPageIndexer(0, 0, 0, 0, metrics).nextIndex(1))
    }

    @Test
    fun scrollersOverViewPagers() {
        val host = PagerHostView(Robolectric.buildActivity(Activity::class.java).setup().get())
        val pager = PageScroller.ViewPager2Scroller(host)
        // Before an adapter is set, the scroller reports zero pages instead of failing.
        assertEquals(0, pager.getPageCount())
        host.viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int) = View(container.context).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        pager.scrollToPage(2)
        // Index 3 is past the last of the three pages, so this call leaves the pager on page 2.
        pager.scrollToPage(3)
        assertEquals(2, pager.getCurrentPage())
        assertEquals(3, pager.getPageCount())

        val paged = shown(PagerView(Robolectric.buildActivity(Activity::class.java).setup().get())) as PagerView
        paged.viewPager.adapter = pages(4)
        val pager2 = PageScroller.ViewPagerScroller(paged)
        pager2.scrollToPage(3)
        // -1 is below the first page and is ignored, so the pager stays on page 3.
        pager2.scrollToPage(-1)
        assertEquals(3, pager2.getCurrentPage())
        assertEquals(4, pager2.getPageCount())
    }

    @Test
    fun scrollersOverARecyclerView() {
        val list = CustomRecyclerView(Robolectric.buildActivity(Activity::class.java).setup().get())
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = pages(20)
        shown(list)
        val scroller = PageScroller.RecyclerScroller(list, Direction.NEXT)
        assertEquals(20, scroller.getPageCount())
        // while the list can scroll on, the first item wholly shown is the current page
        assertEquals(0, scroller.getCurrentPage())
        // Worked: 20 rows of 100 px, less the 500 px that fit on screen, gives 2000 - 500 = 1500.
        assertEquals(1500, scroller.getScrollRange())
        // The expected offset uses the list's own display density, not the metrics field.
        val density = list.resources.displayMetrics.density
        scroller.scrollBy(150, SizeUnit.DP)
        idle(1000)
        assertEquals((150 * density).toInt(), scroller.getScrollOffset())
        scroller.scrollToEnd()
        idle(1000)
        assertEquals(1500, scroller.getScrollOffset())
        // At the end of the range the last row, 19, is the current page, even though rows 15 to 19
        // are all wholly shown.
        assertEquals(19, scroller.getCurrentPage())

        // The smooth scroller works on the same list, now starting from the end of its range.
        val smooth = PageScroller.SmoothRecyclerScroller(list, Direction.PREVIOUS)
        smooth.scrollToPage(7)
        // Page 20 is past the last row (19) and is ignored. The earlier call stands: page 7 sits
        // at 7 × 100 = 700 px.
        smooth.scrollToPage(20)
        idle(1000)
        assertEquals(7, smooth.getCurrentPage())
        assertEquals(700, smooth.getScrollOffset())
    }

    @Test
    fun observablePropertyVeto() {
        val changes = mutableListOf<Int>()
        val positive = object : ObservableProperty<Int>(1) {
            // Returning false from beforeChange vetoes the write, so -4 never becomes the value
            // and afterChange is not called for it.
            override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int) = newValue > 0
            override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) { changes.add(newValue) }
        }
        // String::length serves only as the KProperty argument the delegate methods require, and
        // the receiver is null.
        positive.setValue(null, String::length, -4)
        assertEquals(1, positive.getValue(null, String::length))
        positive.setValue(null, String::length, 6)
        assertEquals(6, positive.getValue(null, String::length))
        assertEquals(listOf(6), changes)
    }

    @Test
    fun touchExplorationAnswerIsCached() {
        val context = Robolectric.buildActivity(Activity::class.java).setup().get()
        val accessibility = shadowOf(context.getSystemService(AccessibilityManager::class.java))
        accessibility.setTouchExplorationEnabled(true)
        // Built with false, the checker answers false whether exploration is on or off. Built with
        // true, it keeps answering true after the service is switched off, because the answer
        // stays in touchExplorationCache.
        try {
            assertFalse(TouchExplorationChecker(false).isTouchExplorationEnabled(context))
            assertTrue(TouchExplorationChecker(true).isTouchExplorationEnabled(context))
            accessibility.setTouchExplorationEnabled(false)
            assertTrue(TouchExplorationChecker(true).isTouchExplorationEnabled(context))
            assertFalse(TouchExplorationChecker(false).isTouchExplorationEnabled(context))
        } finally {
            // The cache is held on the class, not on an instance, so it is cleared here to keep
            // its answer out of later tests.
            TouchExplorationChecker.touchExplorationCache = null
        }
    }
}
