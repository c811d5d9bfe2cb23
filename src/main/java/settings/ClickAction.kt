/*
 * A suspend function value: invoking it with any scope ignores that scope and calls runAction on
 * the fragment it was built with.
 */
package settings

import com.zipoapps.premiumhelper.ui.settings.b_2
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The action of a premium settings row, launched in its fragment's lifecycle scope.
 */
class ClickAction(
    val fragment: b_2,
    val completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.runAction()
    }
}
