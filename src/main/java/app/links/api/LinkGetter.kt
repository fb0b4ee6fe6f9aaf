/*
 * Value source that is also a no-argument function and declares get().
 */
package app.links.api

interface LinkGetter<out V> : ValueSource<V>, () -> V {

  fun get(): V

}
