package ir.dorravo.internal.utils.common.rx

import ir.dorravo.internal.log.Mlog

/**
 * Hands each accepted value to its subscribers, on the thread that accepts it. An exception in a
 * subscriber's onNext goes to its onError.
 */
internal open class Relay<T> {
    private val subscribers = mutableListOf<Pair<(Throwable) -> Unit, (T) -> Unit>>()

    open fun accept(value: T) {
        // Values are delivered to a copy of the list, so a subscriber may add others while a value
        // is handed out.
        subscribers.toList().forEach { deliver(it, value) }
    }

    protected fun deliver(subscriber: Pair<(Throwable) -> Unit, (T) -> Unit>, value: T) {
        try {
            subscriber.second(value)
        } catch (e: Exception) {
            // A failing subscriber gets its own onError, and the remaining subscribers still
            // receive the value.
            subscriber.first(e)
        }
    }

    open fun subscribe(onError: (Throwable) -> Unit, onNext: (T) -> Unit) {
        subscribers.add(onError to onNext)
    }

    fun filter(predicate: (T) -> Boolean): Relay<T> {
        val filtered = Relay<T>()
        // Exceptions from the predicate, or from the filtered subscribers' onError, reach the
        // empty handler and are dropped.
        subscribe({}) { if (predicate(it)) filtered.accept(it) }
        return filtered
    }
}

/**
 * A new subscriber gets the last accepted value at once.
 */
internal class BehaviorRelay<T> : Relay<T>() {
    private var last: T? = null

    override fun accept(value: T) {
        last = value
        super.accept(value)
    }

    override fun subscribe(onError: (Throwable) -> Unit, onNext: (T) -> Unit) {
        super.subscribe(onError, onNext)
        // A null value is never replayed, because null here means nothing was accepted yet.
        last?.let { deliver(onError to onNext, it) }
    }
}

internal fun <T> Relay<T>.justDo(onNext: (T) -> Unit) = subscribe(
    onError = { Mlog.error("Relay", "Error in a relay subscriber", it) },
    onNext = onNext
)
