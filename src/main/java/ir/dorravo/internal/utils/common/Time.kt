/*
 * A duration or instant held as a value plus a unit, with millisecond helpers.
 */
package ir.dorravo.internal.utils.common

import java.util.concurrent.TimeUnit

/**
 * As a data class, it compares value and unit, so one second and 1000 ms are not equal.
 */
internal data class Time(val value: Long, val unit: TimeUnit) {
    fun toMillis(): Long = unit.toMillis(value)

    /**
     * The result is in milliseconds: Time(2, SECONDS) minus Time(500, MILLISECONDS) is Time(1500,
     * MILLISECONDS).
     */
    operator fun minus(other: Time) = Time(toMillis() - other.toMillis(), TimeUnit.MILLISECONDS)
}

internal fun nowMillis(): Long = System.currentTimeMillis()

internal fun now() = Time(nowMillis(), TimeUnit.MILLISECONDS)

internal fun seconds(seconds: Int) = Time(seconds.toLong(), TimeUnit.SECONDS)

/**
 * [base] seconds for the first retry, doubled for each later one.
 */
internal fun secondsExponentialBackoff(base: Int, retries: Int) = Time(base.toLong() shl (retries - 1), TimeUnit.SECONDS)
