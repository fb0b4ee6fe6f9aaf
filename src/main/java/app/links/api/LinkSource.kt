/*
 * Value source mapping a T input to V, with options of the same function type.
 */
package app.links.api

interface LinkSource<in T, out V> : ValueSource<V>, (T) -> V {

  val options: Options<T, V>

  fun get(input: T): V

  interface Options<in T, out V> : DiscoverWidget, (T) -> V
}
