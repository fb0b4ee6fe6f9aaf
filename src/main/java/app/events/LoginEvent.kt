package app.events

/**
 * Posted on the app's event bus: A user signed in.
 */
class LoginEvent
