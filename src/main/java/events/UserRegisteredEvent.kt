package events

/**
 * Posted on the app's event bus when a new user has registered.
 */
class UserRegisteredEvent
