/*
 * Creates its ViewPager2 in the property initializer and adds it as a child straight away, so the
 * pager exists as soon as the view is constructed.
 */
package views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

/**
 * A view that holds a [ViewPager2].
 */
class PagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val viewPager = ViewPager2(context).also { addView(it) }
}
