package components

/**
 * Objects the main screen is built with. It declares none yet.
 */
interface MainComponent
