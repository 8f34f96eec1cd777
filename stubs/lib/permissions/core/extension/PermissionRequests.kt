// Stand-in for a runtime-permission library (lib.permissions.core.extension, not served by any registry): asks for permissions through the activity's ActivityResultRegistry and reports granted / denied / permanently denied / rationale.
package lib.permissions.core.extension

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.util.concurrent.atomic.AtomicInteger

class PermissionRequestBuilder private constructor(
    private val activity: ComponentActivity,
    private val permissions: List<String>
) {

    fun build(): PermissionRequest = PermissionRequest(activity, permissions)

    companion object {
        @JvmStatic
        fun create(activity: ComponentActivity, vararg permissions: String): PermissionRequestBuilder =
            PermissionRequestBuilder(activity, permissions.toList())
    }
}

/**
 * One request for a set of permissions. It registers with the activity's result registry when
 * built (so it can be built at any point of the activity's life) and unregisters on destroy.
 */
class PermissionRequest internal constructor(
    private val activity: ComponentActivity,
    val permissions: List<String>
) {

    internal var listeners = PermissionListeners()

    private val launcher = activity.activityResultRegistry.register(
        "lib.permissions#" + keys.incrementAndGet(),
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result -> onResult(result) }

    init {
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) launcher.unregister()
        })
    }

    /** Granted at once if held; otherwise the rationale (when the system asks for one) or the system dialog. */
    fun start() {
        val denied = denied(emptyMap())
        val rationale = listeners.rationale
        when {
            denied.isEmpty() -> listeners.granted?.invoke()
            rationale != null && denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                rationale(denied, PermissionNonce { launcher.launch(denied.toTypedArray()) })
            else -> launcher.launch(denied.toTypedArray())
        }
    }

    private fun onResult(result: Map<String, Boolean>) {
        val denied = denied(result)
        when {
            denied.isEmpty() -> listeners.granted?.invoke()
            // Refused without the system wanting a rationale: "don't ask again" or a policy.
            denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                (listeners.permanentlyDenied ?: listeners.denied)?.invoke()
            else -> listeners.denied?.invoke()
        }
    }

    private fun denied(result: Map<String, Boolean>): List<String> = permissions.filter {
        result[it] != true &&
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }

    private companion object {
        val keys = AtomicInteger()
    }
}

/** Handed to the rationale callback; use() goes on with the pending request, once. */
class PermissionNonce internal constructor(private val resume: () -> Unit) {
    private var used = false

    fun use() {
        if (used) return
        used = true
        resume()
    }
}

class PermissionListeners internal constructor() {
    internal var granted: (() -> Unit)? = null
    internal var denied: (() -> Unit)? = null
    internal var permanentlyDenied: (() -> Unit)? = null
    internal var rationale: ((List<String>, PermissionNonce) -> Unit)? = null

    fun onGranted(action: () -> Unit) {
        granted = action
    }

    fun onDenied(action: () -> Unit) {
        denied = action
    }

    fun onPermanentlyDenied(action: () -> Unit) {
        permanentlyDenied = action
    }

    fun onShowRationale(action: (permissions: List<String>, nonce: PermissionNonce) -> Unit) {
        rationale = action
    }
}

object PermissionRequestHelper {

    /** Sets the request's handlers, replacing any set before (calling it again does not add more). */
    @JvmStatic
    fun handle(request: PermissionRequest, block: PermissionListeners.() -> Unit) {
        request.listeners = PermissionListeners().apply(block)
    }
}
