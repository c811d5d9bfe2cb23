/*
 * Declares only a nested Provider whose getList returns a mutable list.
 */
package speedometer.callback

/**
 * A source of a list of strings.
 */
interface ListSource {

    interface Provider {
        fun getList(): MutableList<String>
    }
}
