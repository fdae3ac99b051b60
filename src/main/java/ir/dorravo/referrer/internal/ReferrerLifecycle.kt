package ir.dorravo.referrer.internal

import ir.dorravo.referrer.DeviceStoreSourceType

/**
 * Which stores have answered; blocks that wait for them run once all have.
 */
internal class ReferrerLifecycle {
    private val answered = mutableSetOf<DeviceStoreSourceType>()
    private val waiting = mutableListOf<() -> Unit>()

    /**
     * Compares the distinct sources that have answered with every store type. An answer repeated
     * from one store counts once.
     */
    private val allAnswered get() = answered.size == DeviceStoreSourceType.values().size

    fun referrerAnswered(source: DeviceStoreSourceType) {
        answered.add(source)
        // The list is copied and cleared before the blocks run, so each one runs once. A block
        // that waits again during the run is kept for later.
        if (allAnswered) waiting.toList().also { waiting.clear() }.forEach { it() }
    }

    fun waitForReferrers(block: () -> Unit) {
        // Once all stores have answered, a block runs at once on the caller's thread.
        if (allAnswered) block() else waiting.add(block)
    }
}
