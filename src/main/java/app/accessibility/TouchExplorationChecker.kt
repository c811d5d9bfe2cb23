/*
 * Tells whether touch exploration is on, asking the accessibility service once and reusing the
 * cached answer across instances.
 */
package app.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager

class TouchExplorationChecker(val enabled: Boolean) {

    companion object {
        // Shared across instances; filled by the first enabled check
        var touchExplorationCache: Boolean? = null
    }

    fun isTouchExplorationEnabled(context: Context): Boolean {
        if (enabled && touchExplorationCache == null) {
            val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
            // A missing service counts as false, and that false is cached too.
            touchExplorationCache = am?.isTouchExplorationEnabled == true
        }
        // Disabled instances return false without reading the cache.
        return if (enabled) touchExplorationCache ?: false else false
    }
}
