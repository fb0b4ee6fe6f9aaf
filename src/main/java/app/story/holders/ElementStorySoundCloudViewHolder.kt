package app.story.holders

/**
 * The SoundCloud story element holder, which plays the element's embed in a web view.
 */
typealias ElementStorySoundCloudViewHolder = SoundCloudViewHolder
