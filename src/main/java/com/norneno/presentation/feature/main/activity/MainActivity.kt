package com.norneno.presentation.feature.main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.basket.BasketFragment
import app.client.ui.feature.main.MenuHost
import app.developer.settings.DeveloperSettingsFragment
import app.feature.about.AboutFragment
import app.feature.host.HostListener
import app.feature.host.NavigationListener
import app.menu.fragment.MenuFragment
import app.sales.fragment.SalesFragment
import app.settings.theme.SettingsThemeFragment
import app.storage.AppConfig
import app.storage.SettingsPrefs
import app.ui.base.BaseActivity
import app.ui.base2.BaseContentFragment
import app.ui.helpers.dpToPx
import app.ui.helpers.getAccentColor
import app.ui.helpers.getThemeColor
import app.ui.helpers.loadTintedDrawable
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.Basket
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.offers.LeftMenuBuilder
import com.norneno.presentation.feature.locations.activity.LocationActivity
import javax.inject.Inject
import kz.NorneNo.KaragandaRayan.R

/**
 * Host of the content screens: a toolbar titled by the shown screen, the screen itself in
 * R.id.frame_layout, and the side menu in a drawer.
 */
class MainActivity : BaseActivity(), HostListener, NavigationListener {

    companion object {
        private const val EXTRA_MENU_ITEM = "EXTRA_MENU_ITEM"
        private const val STATE_CURRENT_ITEM = "STATE_CURRENT_ITEM"

        /**
         * Opens the host on the given side menu item. A context that is not an activity gets a new
         * task.
         */
        fun start(context: Context, item: MenuTypeItem) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_MENU_ITEM, item)
            if (context !is Activity) {
                // startActivity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun defaultMenuItem(): MenuTypeItem = MenuTypeItem.MENU
    }

    @Inject
    lateinit var basket: Basket

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var sideMenu: LinearLayout
    private var currentItem: MenuTypeItem = defaultMenuItem()
    // The side menu's basket row shows the basket's count, so each change rebuilds the menu.
    private val basketListener = Basket.Listener { refreshMenuState() }

    override fun initComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        drawerLayout = findViewById(R.id.main_drawer_layout)
        sideMenu = findViewById(R.id.main_side_menu)
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main_drawer_open, R.string.main_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        // Added here and removed in onDestroy, so the listener lives exactly as long as the
        // activity.
        basket.addListener(basketListener)

        val restoredItem = savedInstanceState?.getSerializable(STATE_CURRENT_ITEM) as? MenuTypeItem
        if (restoredItem != null) {
            // The fragment manager has already restored the shown screen; only the title and the
            // highlighted entry are set again.
            currentItem = restoredItem
            updateTitle()
            refreshMenuState()
        } else {
            val item = intent.getSerializableExtra(EXTRA_MENU_ITEM) as? MenuTypeItem ?: defaultMenuItem()
            // Items that are actions rather than screens (location, phone…) still need a screen
            // behind them, so the default one is shown first.
            if (!isScreen(item)) navigate(defaultMenuItem())
            navigate(item)
        }
    }

    override fun onDestroy() {
        basket.removeListener(basketListener)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(STATE_CURRENT_ITEM, currentItem)
    }

    @Suppress("DEPRECATION")
    override fun navigate(item: MenuTypeItem) {
        // The drawer closes on every item, even one with no screen.
        drawerLayout.closeDrawer(GravityCompat.START)
        when (item) {
            MenuTypeItem.MENU -> showScreen(item) { MenuFragment.newInstance() }
            MenuTypeItem.SALE -> showScreen(item) { SalesFragment.newInstance() }
            MenuTypeItem.BASKET -> showScreen(item) { BasketFragment.newBasketFragment() }
            MenuTypeItem.ABOUT -> showScreen(item) { AboutFragment.newInstance() }
            MenuTypeItem.SETTINGS -> showScreen(item) { SettingsThemeFragment.create() }
            MenuTypeItem.DEVELOPER_SETTINGS -> showScreen(item) { DeveloperSettingsFragment.newInstance() }
            // Opens another activity and leaves currentItem as it is, so the shown screen stays
            // marked.
            MenuTypeItem.LOCATION -> LocationActivity.startWithRedirect(this)
            MenuTypeItem.PHONE -> callDistrict()
            // Profile, order history, reviews, chat, notifications and vacancies have no screen in
            // this program; the drawer just closes.
            else -> {
            }
        }
    }

    /**
     * Rebuilds the side menu from the current settings and district, marking the shown item.
     */
    fun refreshMenuState() {
        val items = LeftMenuBuilder(this).getMenuItems(
            SettingsPrefs.getRegionalSettings(),
            AppConfig.district,
            SettingsPrefs.isBoldTextInSideMenu()
        )
        sideMenu.removeAllViews()
        // Rows are built from scratch and read currentItem, so this must run after currentItem
        // changes.
        items.forEach { sideMenu.addView(createMenuRow(it)) }
    }

    /**
     * Builds the activity again, so a newly chosen theme is applied to every view.
     */
    fun restart() {
        // currentItem survives the restart through onSaveInstanceState.
        recreate()
    }

    /**
     * Developer settings changed the zone or point: the side menu is rebuilt from the new settings.
     */
    fun onSettingsUpdated() {
        refreshMenuState()
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            return
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_layout)
        // The shown screen handles Back first when it can, such as closing its own search.
        if (fragment is MenuHost && fragment.onBackPressed()) return
        // Back from any other screen returns to the menu first; only the menu leaves the app.
        if (currentItem != defaultMenuItem()) {
            navigate(defaultMenuItem())
            return
        }
        super.onBackPressed()
    }

    /**
     * Must list the same items that navigate shows through showScreen, or onCreate would show the
     * default screen twice or not at all.
     */
    private fun isScreen(item: MenuTypeItem): Boolean = when (item) {
        MenuTypeItem.MENU, MenuTypeItem.SALE, MenuTypeItem.BASKET, MenuTypeItem.ABOUT,
        MenuTypeItem.SETTINGS, MenuTypeItem.DEVELOPER_SETTINGS -> true
        else -> false
    }

    private fun showScreen(item: MenuTypeItem, create: () -> BaseContentFragment) {
        var created: BaseContentFragment? = null
        // created stays null when a fragment with this tag already exists and the factory is not
        // called.
        showFragmentOnce(item.name) { create().also { created = it } }
        // The menu hides the toolbar while its search is open; another screen starts with it.
        if (currentItem != item) supportActionBar?.show()
        currentItem = item
        // A screen created just now is not in the fragment manager until its transaction runs, so
        // the new instance gives the title itself.
        val fragment = created ?: supportFragmentManager.findFragmentByTag(item.name) as? BaseContentFragment
        fragment?.let { supportActionBar?.setTitle(it.getTitleResId(this)) }
        // Called after currentItem is set, so the new item is the one marked.
        refreshMenuState()
    }

    private fun updateTitle() {
        // With no fragment under the current tag, the title stays as it is.
        val fragment = supportFragmentManager.findFragmentByTag(currentItem.name) as? BaseContentFragment ?: return
        supportActionBar?.setTitle(fragment.getTitleResId(this))
    }

    private fun callDistrict() {
        val phone = AppConfig.district?.phone
        // Without a district phone the item does nothing. ACTION_DIAL only opens the dialer with
        // the number filled in.
        if (phone.isNullOrEmpty()) return
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    private fun createMenuRow(item: LeftMenuItem): View {
        val selected = item.type == currentItem
        val color = if (selected) getAccentColor() else getThemeColor(R.attr.colorMainText)
        val padding = dpToPx(16)
        val row = TextView(this).apply {
            text = item.title
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            typeface = if (item.bold || selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            gravity = Gravity.CENTER_VERTICAL
            minHeight = dpToPx(48)
            setPadding(padding, 0, padding, 0)
            compoundDrawablePadding = dpToPx(24)
            setCompoundDrawablesRelativeWithIntrinsicBounds(loadTintedDrawable(item.iconRes, color), null, null, null)
            setOnClickListener { navigate(item.type) }
        }
        // Counts units, not lines: 2 of one item and 3 of another show 5.
        val count = basket.items.sumOf { it.count }
        // Rows other than the basket, or the basket row while it is empty, are returned without a
        // count.
        if (item !is LeftMenuBasketItem || count == 0) return row
        // The basket's row ends with the count of its items while it has any.
        return LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            // The wrapper gets its own click handler, so tapping the count also navigates.
            setOnClickListener { navigate(item.type) }
            addView(row, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(context).apply {
                text = count.toString()
                setTextColor(color)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(padding, 0, padding, 0)
            })
        }
    }
}
