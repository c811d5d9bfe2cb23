/*
 * Names three size units and holds no conversion logic of its own.
 */
package common

/**
 * The unit a size is given in: pixels, density-independent pixels or scaled pixels.
 */
enum class SizeUnit {
    PX, DP, SP
}
