/*
 * Creates its ViewPager in the property initializer and adds it as a child straight away, so the
 * pager exists as soon as the view is constructed.
 */
package views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager

/**
 * A view that holds a [ViewPager].
 */
class PagerHostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val viewPager = ViewPager(context).also { addView(it) }
}
