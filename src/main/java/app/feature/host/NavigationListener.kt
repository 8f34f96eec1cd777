package app.feature.host

/**
 * Marks the activity that hosts the content screens and owns their navigation (toolbar and side
 * menu).
 */
interface NavigationListener
