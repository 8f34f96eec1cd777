package app.client.ui.feature.main

/**
 * A content screen that can consume the Back press before its host handles it.
 */
interface MenuHost {
    /**
     * Returns true when the screen handled Back itself (for example by closing its search), so the
     * host does nothing more.
     */
    fun onBackPressed(): Boolean
}
