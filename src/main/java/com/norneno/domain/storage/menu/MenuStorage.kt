package com.norneno.domain.storage.menu

import app.client.data.model.menu.MenuModel
import app.network.NetworkClient
import com.norneno.domain.App
import com.norneno.domain.offers.ErrorLogger
import java.io.File
import java.io.IOException

/**
 * The menu of the current district as last loaded. It is kept in memory and in a file, so after a
 * restart the menu screen shows it at once and the offer rules can read it before a new load.
 */
object MenuStorage {

    private var menu: MenuModel? = null
    /**
     * Tells "not read yet" from "read, nothing there", so a missing file is read only once.
     */
    private var loaded = false

    private val file: File
        get() = File(App.getContext().filesDir, "menu.json")

    /** The stored menu, or null when none was loaded for this district yet. */
    @Synchronized
    fun load(): MenuModel? {
        if (!loaded) {
            menu = read()
            loaded = true
        }
        return menu
    }

    @Synchronized
    fun save(menu: MenuModel) {
        this.menu = menu
        // Memory is updated even when the file write fails; until a restart the menu is still
        // served from memory.
        loaded = true
        try {
            file.writeText(NetworkClient.gson.toJson(menu))
        } catch (e: IOException) {
            ErrorLogger.log(e)
        }
    }

    /** Forgets the menu, for example when another district is chosen. */
    @Synchronized
    fun clear() {
        menu = null
        // Marked loaded, so a file that failed to delete is not read back.
        loaded = true
        file.delete()
    }

    private fun read(): MenuModel? {
        val stored = file
        // No file yet gives null.
        if (!stored.isFile) return null
        return try {
            NetworkClient.gson.fromJson(stored.readText(), MenuModel::class.java)
        } catch (e: IOException) {
            ErrorLogger.log(e)
            null
        } catch (e: RuntimeException) {
            ErrorLogger.log(e)
            null
        }
    }
}
