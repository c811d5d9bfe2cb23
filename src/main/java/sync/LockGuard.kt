/*
 * Declares only a nested GuardedBlock whose execute may return any value, including null.
 */
package sync

/**
 * Work that runs while a lock is held.
 */
interface LockGuard {

    interface GuardedBlock {
        fun execute(): Any?
    }
}
