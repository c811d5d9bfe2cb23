/*
 * Declares only a nested Job whose execute may return any value, including null.
 */
package speedometer.callback

/**
 * Work queued to run later.
 */
interface WorkQueue {

    interface Job {
        fun execute(): Any?
    }
}
