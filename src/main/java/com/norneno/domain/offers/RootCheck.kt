package com.norneno.domain.offers

import java.io.File

/**
 * Root detection: a device counts as rooted only when an `su` binary is present in one of the
 * places root tools install it. Nothing is executed.
 */
object RootCheck {

    private val SU_PATHS = listOf(
        "/system/bin/su",
        "/system/xbin/su",
        "/system/sbin/su",
        "/sbin/su",
        "/vendor/bin/su",
        "/su/bin/su",
        "/system/bin/failsafe/su",
        "/system/sd/xbin/su",
        "/data/local/su",
        "/data/local/bin/su",
        "/data/local/xbin/su"
    )

    /**
     * Any one existing path is enough. Only the file's existence is tested, not whether it can
     * run.
     */
    fun isRooted(): Boolean = SU_PATHS.any { path ->
        try {
            File(path).exists()
        } catch (e: SecurityException) {
            // A path the app may not inspect is not evidence of root.
            false
        }
    }
}
