/*
 * Holds a read-only integer count that defaults to zero.
 */
package app.events

class Counter(count: Int = 0) {

    val count = count
}
