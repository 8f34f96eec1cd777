package com.norneno.presentation.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The two places work runs: a small pool of background threads for network and disk, and the main
 * thread, reached through its Looper, for everything that touches views.
 */
class AppExecutors @JvmOverloads constructor(
    private val background: Executor = Executors.newFixedThreadPool(BACKGROUND_THREADS, BackgroundThreadFactory()),
    private val mainThread: Executor = MainThreadExecutor()
) {

    /**
     * Always the same pool: at most three tasks run at once and the rest wait in its queue.
     */
    fun background(): Executor = background

    fun mainThread(): Executor = mainThread

    private class MainThreadExecutor : Executor {
        /**
         * Commands are always posted, never run inline, so even a call from the main thread runs
         * later, in post order.
         */
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    /**
     * Daemon threads, so a pending request never keeps the process (or a test run) alive.
     */
    private class BackgroundThreadFactory : ThreadFactory {
        private val count = AtomicInteger()

        override fun newThread(runnable: Runnable): Thread =
            Thread(runnable, "app-background-${count.incrementAndGet()}").apply { isDaemon = true }
    }

    private companion object {
        const val BACKGROUND_THREADS = 3
    }
}
