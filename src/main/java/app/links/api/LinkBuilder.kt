/*
 * Combines LinkSource and ValueSource and declares no members of its own.
 */
package app.links.api

interface LinkBuilder<V, out T> : LinkSource<V, T>, ValueSource<T>
