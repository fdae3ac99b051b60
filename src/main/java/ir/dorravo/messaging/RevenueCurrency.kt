/*
 * Currencies a revenue event may carry; each is stored in the event as given.
 */
package ir.dorravo.messaging

enum class RevenueCurrency {
    IRR,
    USD,
    EUR
}
