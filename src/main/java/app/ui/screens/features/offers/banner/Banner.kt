package app.ui.screens.features.offers.banner

/**
 * A banner placed above the menu (MenuView.setBanner). Nothing in the app sends one yet, so it
 * carries no content.
 */
class Banner
