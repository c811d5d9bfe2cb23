/*
 * Just two constants; the code using them decides what each direction means.
 */
package scroll

/**
 * The edge of a list to look at: its start or its end.
 */
enum class Direction {
    PREVIOUS, NEXT
}
