package app.events

/**
 * Posted on the app's event bus: The OTP sign-in finished and the user is signed in.
 */
class LoginSuccessEvent
