package ir.dorravo.internal

internal class MetrixLifecycle {
    private var userIdCaptured = false
    private val userIdWaiters = mutableListOf<() -> Unit>()

    /**
     * Runs [block] now if the user id was captured, else once [userIdCaptured] is called.
     */
    fun waitForUserId(block: () -> Unit) {
        if (userIdCaptured) block() else userIdWaiters.add(block)
    }

    fun userIdCaptured() {
        userIdCaptured = true
        // The list is copied and cleared first. A waiter that adds another block then has it run
        // at once, and no block runs twice.
        userIdWaiters.toList().also { userIdWaiters.clear() }.forEach { it() }
    }
}
