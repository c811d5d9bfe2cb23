/*
 * Holds a value for Kotlin property delegation. setValue calls beforeChange first, then
 * afterChange. If beforeChange returns false, the stored value stays the same and afterChange is
 * skipped, so subclasses can reject a write or react to one.
 */
package observable

import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(private var value: V) {

    open fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    open fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) return
        this.value = value
        afterChange(property, oldValue, value)
    }

    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean = true

    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {}

    override fun toString(): String = "ObservableProperty(value=$value)"
}
