/*
 * Holds a counter store keyed by name; reset empties the map, so counters are removed rather than
 * set to zero.
 */
package upload

/**
 * Coordinates uploads and keeps their metrics.
 */
class UploadCoordinator(val metricsStore: MetricsStore) {

    /**
     * Counters by name.
     */
    class MetricsStore {
        val counters = mutableMapOf<String, Long>()

        fun reset() {
            counters.clear()
        }
    }
}
