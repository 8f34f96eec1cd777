package app.ui.screens.features.info.model

/**
 * Information shown with the menu (MenuView.setMenuInfo). The menu's delivery details are read
 * by its header itself, so nothing is carried yet.
 */
class MenuInfo
