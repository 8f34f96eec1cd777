/*
 * Turns exceptions from the domain layer into dialogs and follow-up navigation on the activity
 * that created the handler. handleError logs every throwable, then picks a branch by exception
 * type. Most branches go through showDialogRes or showDialog. These look up the activity through a
 * weak reference, return early if it is gone, and pass that activity to an optional action when OK
 * is pressed. Some branches also change shared state: they clear the basket, leave the session or
 * blank the stored phone. The basket field is injected in init, so it is set before any branch can
 * reach it.
 */
package com.norneno.domain.error

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import app.storage.AppConfig
import app.storage.UserPrefs
import app.ui.helpers.StringResources
import app.ui.helpers.showScreenDialog
import app.ui.helpers.showTextDialog
import app.ui.base.BaseActivity
import app.ui.dialog.RateAppDialog
import app.ui.dialog.addMessageResDialog
import app.ui.dialog.addOkButton
import com.norneno.domain.App
import com.norneno.domain.Basket
import com.norneno.domain.exception.CartNotArrayException
import com.norneno.domain.exception.ChainNotWorkException
import com.norneno.domain.exception.ClientNoFoundException
import com.norneno.domain.exception.ConnectionException
import com.norneno.domain.exception.DebugErrorException
import com.norneno.domain.exception.DeprecatedApiException
import com.norneno.domain.exception.DeviceBlockedException
import com.norneno.domain.exception.EmptyFoodException
import com.norneno.domain.exception.FindItemException
import com.norneno.domain.exception.FindLocationException
import com.norneno.domain.exception.FindOrderInLastDaysException
import com.norneno.domain.exception.FoodNotStockException
import com.norneno.domain.exception.IncorrectPhoneException
import com.norneno.domain.exception.InfoDeliveryException
import com.norneno.domain.exception.LimitIntervalException
import com.norneno.domain.exception.ServerException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.exception.UnknownException
import com.norneno.domain.exception.WorkTimeException
import com.norneno.domain.exception.WrongCaptchaException
import com.norneno.domain.delegate.WeakReferenceDelegate
import com.norneno.domain.offers.ErrorLogger
import com.norneno.presentation.feature.locations.activity.LocationActivity
import javax.inject.Inject
import kz.NorneNo.KaragandaRayan.R

class ErrorHandler(activity: BaseActivity) {

    @Inject
    lateinit var basket: Basket

    /**
     * Held through WeakReferenceDelegate and read back as nullable by currentActivity, so each
     * caller checks for null before showing anything.
     */
    private val activity by WeakReferenceDelegate(activity)

    /**
     * Ignores its Context argument and finishes whatever activity the reference holds at call
     * time; it does nothing if the activity is gone.
     */
    private val finishAction: (Context) -> Unit = { currentActivity()?.finish() }

    /**
     * The cast assumes the application class is App; injection here fills basket before
     * handleError can use it in the CartNotArrayException branch.
     */
    init {
        (activity.application as App).component.inject(this)
    }

    /**
     * Throwables that match no branch below are only logged; no dialog is shown for them.
     */
    fun handleError(e: Throwable) {
        ErrorLogger.log(e)

        when (e) {
            is DeviceBlockedException -> showBlockedDialog(e.getBlockTime(), e.getPhone())
            is ChainNotWorkException -> {
                // The session is left and the location screen is opened only after OK, using the
                // activity the dialog was shown on.
                showDialogRes(R.string.error_firm_off) { activity ->
                    currentActivity()?.norneNoController?.let {
                        it.leaveSession()
                    }
                    LocationActivity.start(activity)
                }
            }

            is DebugErrorException -> showDebugError(e)
            is DeprecatedApiException -> showApiUnsupported()
            is FindItemException -> showFindItemError(e)
            is FindLocationException -> {
                showDialogRes(R.string.error_find_district_branch) {
                    LocationActivity.start(it)
                }
            }
            is ClientNoFoundException -> showDialogRes(R.string.error_find_client, finishAction)
            is InfoDeliveryException -> showDeliveryInfoError()
            is CartNotArrayException -> showDialogRes(R.string.error_cart_not_array) { basket.clear() }
            is WorkTimeException -> showDialogRes(R.string.error_work_time, finishAction)
            is ConnectionException -> showDialogRes(R.string.error_connection) { finishAction(it) }
            is LimitIntervalException -> showDialog(e.message ?: "", null)
            is UnknownException -> showUnknownError(e)
            is FindOrderInLastDaysException -> showDialogRes(R.string.error_find_order_in_last_days, null)
            is FoodNotStockException -> showFoodNotInStock(e)
            is EmptyFoodException -> showDialogRes(R.string.error_empty_foods, finishAction)
            is IncorrectPhoneException -> showDialogRes(R.string.error_incorrect_phone, null)
            is WrongCaptchaException -> showDialogRes(R.string.general_error_captcha, null)
            is SessionNotFountException -> onSessionNotFound()
            is ServerException -> showDialog(e.message ?: StringResources.getString(R.string.error_no_internet), null)
        }
    }

    /**
     * Only the stored phone is cleared. No dialog is shown for this case.
     */
    private fun onSessionNotFound() {
        UserPrefs.setPhone("")
    }

    private fun showBlockedDialog(blockedHours: String?, phoneNumber: String?) {
        val activity = currentActivity() ?: return
        // A missing or non-numeric value becomes -1. For example, "12" gives 12 and shows Call and
        // Close, while "abc" gives -1, which also ends up in the message.
        val hours = blockedHours?.toIntOrNull() ?: -1
        val message = String.format(StringResources.getString(R.string.error_user_blocked), hours)

        when {
            // Without a usable hour count or phone, only Close is offered, and it finishes the
            // activity.
            hours == -1 || phoneNumber.isNullOrEmpty() -> {
                activity.showTextDialog(message, isCancelable()) { d ->
                    d.addMessageResDialog(R.string.general_close) {
                        finishAction(activity)
                    }
                }
            }
            else -> {
                activity.showTextDialog(message, isCancelable()) { d ->
                    d.addMessageResDialog(R.string.general_call, dismiss = false) {
                        // When no app handles the tel: URI, a second dialog explains this and the
                        // error is logged instead of crashing.
                        try {
                            activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse("tel:$phoneNumber")
                            })
                        } catch (e: ActivityNotFoundException) {
                            activity.showScreenDialog(R.string.error_not_call_applications) {
                                addOkButton {}
                            }
                            ErrorLogger.log(e)
                        }
                    }
                    d.addMessageResDialog(R.string.general_close) {
                        finishAction(activity)
                    }
                }
            }
        }
    }

    private fun showDebugError(error: DebugErrorException) {
        val message = String.format(StringResources.getString(R.string.error_debug), error.message)
        showDialog(message, finishAction)
    }

    private fun showUnknownError(error: UnknownException) {
        val message = String.format(StringResources.getString(R.string.error_unknown), error.message)
        showDialog(message, finishAction)
    }

    /**
     * The basket is cleared before the dialog appears, whatever the user does next.
     */
    private fun showFoodNotInStock(error: FoodNotStockException) {
        currentActivity()?.let { activity ->
            activity.norneNoController.clearBasket()

            val message = String.format(
                StringResources.getString(R.string.error_stock_food),
                error.getFoodName(), error.getInStock(), error.getOrdered()
            )

            showDialog(message) {
                // If nothing was ordered (ordered is 0), the activity ends through finishAborted;
                // any other count, such as 3, ends it with a plain finish.
                if (error.getOrdered() == 0) {
                    activity.finishAborted()
                } else {
                    activity.finish()
                }
            }
        }
    }

    /**
     * As with stock errors, the basket is emptied first, and OK always ends the activity through
     * finishAborted.
     */
    private fun showFindItemError(error: FindItemException) {
        currentActivity()?.let { activity ->
            activity.norneNoController.clearBasket()

            val message = String.format(StringResources.getString(R.string.error_find_item), error.message)
            showDialog(message) { activity.finishAborted() }
        }
    }

    private fun showDialogRes(@StringRes messageId: Int, action: ((Context) -> Unit)?) {
        val activity = currentActivity() ?: return
        // Only this helper skips activities that are destroyed or finishing; showDialog has no
        // such check.
        if (activity.isDestroyed || activity.isFinishing) return

        activity.showScreenDialog(messageId, isCancelable()) {
            addOkButton {
                action?.let { it(activity) }
            }
        }
    }

    /**
     * Same OK-button flow as showDialogRes, but the message is already-formatted text rather than
     * a resource id.
     */
    private fun showDialog(message: String, action: ((Context) -> Unit)?) {
        val activity = currentActivity() ?: return

        activity.showTextDialog(message, isCancelable()) { d ->
            d.addOkButton {
                action?.let { it(activity) }
            }
        }
    }

    private fun showDeliveryInfoError() {
        val activity = currentActivity() ?: return
        val minTime = AppConfig.minTime
        val maxTime = AppConfig.maxTime
        // The configured min and max are inserted in that order into the delivery-info text.
        val message = String.format(StringResources.getString(R.string.error_info_delivery), minTime, maxTime)

        // The session is left at once, before the dialog; OK only opens the location screen.
        activity.norneNoController.leaveSession()

        showDialog(message) { LocationActivity.start(it) }
    }

    private fun showApiUnsupported() {
        val activity = currentActivity() ?: return

        // A RateAppDialog is shown in place of the usual OK dialog for an unsupported API.
        val dialog = RateAppDialog(activity, R.string.error_not_support_api, true)
        dialog.show()
    }

    private fun currentActivity(): BaseActivity? = activity

    /**
     * Always false, so every dialog here can only be closed through its buttons, and those buttons
     * run the follow-up actions.
     */
    private fun isCancelable(): Boolean = false
}
