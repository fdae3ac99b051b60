/*
 * Contracts for supplying an instance and for filling an existing instance's fields.
 */
package ir.dorravo.internal.utils.common.di

internal interface Provider<T> {
    fun get(): T
}

internal interface FieldsInjector<T> {
    fun injectFields(instance: T)
}
