package app.events

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The app-wide event bus. Screens register while they are started; an event posted on it reaches
 * every registered object that implements [Subscriber], on the main thread. Objects without a
 * handler may register too and simply receive nothing.
 */
object AppEventBus {

    val bus = Bus()

    interface Subscriber {
        fun onEvent(event: Any)
    }

    class Bus {

        /**
         * Iteration works on a snapshot, so a subscriber may register or unregister from inside
         * onEvent without breaking the delivery loop.
         */
        private val registered = CopyOnWriteArraySet<Any>()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * Registering the same object twice keeps one registration.
         */
        fun register(subscriber: Any) {
            registered.add(subscriber)
        }

        fun unregister(subscriber: Any) {
            registered.remove(subscriber)
        }

        /**
         * Delivered at once when posted on the main thread, otherwise posted to it. Only objects
         * still registered at delivery time receive the event.
         */
        fun post(event: Any) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(event)
            } else {
                mainHandler.post { deliver(event) }
            }
        }

        private fun deliver(event: Any) {
            registered.forEach { subscriber ->
                if (subscriber is Subscriber && registered.contains(subscriber)) {
                    subscriber.onEvent(event)
                }
            }
        }
    }
}
