/*
 * Runs a sequential chain of API checks that mark each special offer as checked and set its
 * onlineOfferError. checkOffers puts the offers still needing a check into pendingOffers and sends
 * one shared first-purchase request. It then takes each offer in order through the first-purchase,
 * reuse and birthday steps, and advanceToOffer moves on by index until the completion callback
 * fires. First-purchase and birthday answers live in companion fields, so later chains and other
 * instances reuse them. A request is retried once after NoInternetException.
 */
package com.norneno.domain.offers

import android.util.SparseBooleanArray
import app.network.responses.OfferResponse
import app.storage.UserPrefs
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferError
import com.norneno.domain.api.BirthdayRequest
import com.norneno.domain.api.FirstPurchaseRequest
import com.norneno.domain.api.OfferRequest
import com.norneno.domain.api.OnlineOfferRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.request.RequestExecutor
import com.norneno.domain.network.request.DataRequest
import com.norneno.domain.time.CalendarUtils
import com.norneno.domain.time.Clock
import com.norneno.presentation.base.view.ProgressView
import java.util.Calendar

/**
 * Checks whether [SpecialOffer] conditions are met by querying the API.
 *
 * Each offer that needs an API check goes through the first purchase, reuse and
 * birthday checks, one offer after another.
 */
class SpecialOfferChecker(private val executor: RequestExecutor) {
    private var onComplete: ((Boolean) -> Unit)? = null
    /**
     * The field is read when a response arrives, not when the request is sent, so the result goes
     * to whichever callback the latest checkOnline stored; reset clears it.
     */
    private var onOnlineCallback: ((Boolean, Throwable?) -> Unit)? = null
    /**
     * Set from the start of a chain until its last offer is passed or reset runs.
     */
    private var inProgress: Boolean = false
    /**
     * Keys are indexes into pendingOffers, plus -1 for the first-purchase batch request. The reuse
     * and birthday steps of one offer share its key, so that offer gets one retry in total.
     */
    private val retried = SparseBooleanArray()
    /**
     * Offers of the current chain in input order; advanceToOffer walks it by index.
     */
    private val pendingOffers = ArrayList<SpecialOffer>()

    // ── Public API ───────────────────────────────────────────────────────

    /** Start the special-offer check chain. Only one chain may run at a time. */
    fun checkOffers(list: List<SpecialOffer>, callback: (Boolean) -> Unit) {
        // A call made while a chain runs reports true at once and leaves every offer untouched.
        if (inProgress) {
            callback(true)
            return
        }
        // reset calls executor.cancelAll and clears both callbacks, so a pending checkOnline
        // result is dropped as well.
        reset()
        inProgress = true
        onComplete = callback

        // Keeps offers that need a check and are not yet checked. Offers that need none are marked
        // checked with NONE here; already checked ones keep their results. E.g. [needs and
        // unchecked, needs and checked, needs none] keeps only the first.
        val needApiCheck = list.filter {
            if (it.isNeedToApiCheck && !it.apiChecked) true else {
                if (!it.isNeedToApiCheck) {
                    it.apiChecked = true
                    it.onlineOfferError = SpecialOfferError.NONE
                }
                false
            }
        }
        // With nothing to check, the callback fires before checkOffers returns.
        if (needApiCheck.isEmpty()) {
            onComplete?.invoke(true)
            onComplete = null
            inProgress = false
        } else {
            pendingOffers.clear()
            pendingOffers.addAll(needApiCheck)
            retried.clear()
            checkFirstPurchaseBatch(needApiCheck)
        }
    }

    /** Run a single online promo-code check for one offer. */
    fun checkOnline(offer: SpecialOffer, progress: ProgressView?, callback: (Boolean, Throwable?) -> Unit) {
        // An offer already holding an error other than NONE fails without a request; null or NONE
        // goes to the server.
        if (offer.onlineOfferError != null && offer.onlineOfferError != SpecialOfferError.NONE) {
            callback(false, null)
            return
        }
        onOnlineCallback = callback
        val dataRequest = DataRequest<OfferResponse>()
        dataRequest.onLoad(progress)
        dataRequest.onError { onOnlineCallback?.invoke(false, it) }
        dataRequest.onSuccess { onOnlineCallback?.invoke(it.isSuccess, null) }
        executor.execute(OnlineOfferRequest(offer), dataRequest)
    }

    /** Cancel any in-flight requests and reset state. */
    fun reset() {
        executor.cancelAll()
        onComplete = null
        onOnlineCallback = null
        inProgress = false
    }

    // ── Private ──────────────────────────────────────────────────────────

    private fun checkFirstPurchaseBatch(offers: List<SpecialOffer>) {
        // offers is never empty here, because checkOffers returns early on an empty list. Without
        // the batch request, the firstPurchaseDone value stored earlier decides.
        if (offers.none { it.firstPurchaseEnabled }) {
            checkFirstPurchase(offers[0], 0)
        } else if (skipFirstPurchase) {
            checkFirstPurchase(offers[0], 0)
        } else {
            val dataRequest = DataRequest<OfferResponse>()
            dataRequest.onError {
                // The first no-internet error retries once. Any other error, or a second one,
                // records first purchase as not done, so that rule blocks no offer.
                if (it is NoInternetException && !retried.get(-1)) {
                    retried.put(-1, true)
                    checkFirstPurchaseBatch(offers)
                } else {
                    setFirstPurchaseDone(false)
                    checkFirstPurchase(offers[0], 0)
                }
            }
            dataRequest.onSuccess {
                // An unsuccessful response marks first purchase as done. E.g. isSuccess false
                // makes every offer with firstPurchaseEnabled end with FIRST_PURCHASE.
                val isDone = !it.isSuccess
                setSkipFirstPurchase(true)
                setFirstPurchaseDone(isDone)
                checkFirstPurchase(offers[0], 0)
            }
            executor.execute(FirstPurchaseRequest(), dataRequest)
        }
    }

    /**
     * Each offer starts here; an offer blocked at this step skips the reuse and birthday steps.
     */
    private fun checkFirstPurchase(offer: SpecialOffer, index: Int) {
        if (!offer.firstPurchaseEnabled || !firstPurchaseDone) {
            checkReuse(offer, index)
        } else {
            offer.apiChecked = true
            offer.onlineOfferError = SpecialOfferError.FIRST_PURCHASE
            advanceToOffer(index)
        }
    }

    private fun checkReuse(offer: SpecialOffer, index: Int) {
        if (offer.reuse) {
            checkBirthday(offer, index)
        } else {
            val dataRequest = DataRequest<OfferResponse>()
            dataRequest.onError {
                // After the single retry, or on any other error, the reuse step counts as passed.
                if (it is NoInternetException && !retried.get(index)) {
                    retried.put(index, true)
                    checkReuse(offer, index)
                } else {
                    checkBirthday(offer, index)
                }
            }
            dataRequest.onSuccess {
                // An unsuccessful response ends this offer with PROMO_REUSE and skips the birthday
                // step.
                if (!it.isSuccess) {
                    offer.apiChecked = true
                    offer.onlineOfferError = SpecialOfferError.PROMO_REUSE
                    advanceToOffer(index)
                } else {
                    checkBirthday(offer, index)
                }
            }
            executor.execute(OfferRequest(offer), dataRequest)
        }
    }

    private fun checkBirthday(offer: SpecialOffer, index: Int) {
        if (!offer.useOnlyBirthday) {
            offer.apiChecked = true
            offer.onlineOfferError = SpecialOfferError.NONE
            advanceToOffer(index)
        } else {
            val client = UserPrefs.getClient()
            // Without a phone or a stored client the offer fails with no request sent.
            if (!UserPrefs.hasPhone() || client == null) {
                offer.apiChecked = true
                offer.onlineOfferError = SpecialOfferError.BITRTHDAY
                advanceToOffer(index)
                return
            }
            // The birthday is moved into the current year before the days of the year are compared,
            // so e.g. a 29 February birthday matches 1 March in non-leap years.
            val now = Clock.now()
            val today = now.get(Calendar.DAY_OF_YEAR)
            val birthDay = CalendarUtils.toCalendar(client.getDateOfBirth())
                .apply { set(Calendar.YEAR, now.get(Calendar.YEAR)) }.get(Calendar.DAY_OF_YEAR)
            // Any other day fails locally. E.g. today at day 120 and a birthday at day 121 give
            // BITRTHDAY with no request sent.
            if (offer.useOnlyBirthday && today != birthDay) {
                offer.apiChecked = true
                offer.onlineOfferError = SpecialOfferError.BITRTHDAY
                advanceToOffer(index)
            } else if (birthdayChecked && birthdayDay == today) {
                offer.apiChecked = true
                if (birthdayAllowed) {
                    offer.onlineOfferError = SpecialOfferError.NONE
                } else {
                    offer.onlineOfferError = SpecialOfferError.BITRTHDAY
                }
                advanceToOffer(index)
            } else {
                val birthdayRequest = BirthdayRequest()
                val dataRequest = DataRequest<OfferResponse>()
                // On a final failure the offer moves on with apiChecked left false, so a later
                // checkOffers call includes it again.
                dataRequest.onError {
                    if (it is NoInternetException && !retried.get(index)) {
                        retried.put(index, true)
                        checkBirthday(offer, index)
                    } else {
                        advanceToOffer(index)
                    }
                }
                dataRequest.onSuccess {
                    offer.apiChecked = true
                    if (!it.isSuccess) {
                        offer.onlineOfferError = SpecialOfferError.BITRTHDAY
                    } else {
                        offer.onlineOfferError = SpecialOfferError.NONE
                    }
                    // The answer is cached together with today's day, so other birthday offers
                    // skip the request.
                    setBirthdayAllowed(it.isSuccess)
                    setBirthdayChecked(true)
                    setBirthdayDay(today)
                    advanceToOffer(index)
                }
                executor.execute(birthdayRequest, dataRequest)
            }
        }
    }

    /**
     * The chain always completes with true; each offer's own result is in its apiChecked and
     * onlineOfferError.
     */
    private fun advanceToOffer(index: Int) {
        val next = index + 1
        if (next >= pendingOffers.size) {
            inProgress = false
            onComplete?.invoke(true)
            onComplete = null
        } else {
            // Later offers start at the first-purchase step; the batch request is not sent again.
            checkFirstPurchase(pendingOffers[next], next)
        }
    }

    /** Check results kept in static state, shared by all [SpecialOfferChecker] instances. */
    companion object {
        /**
         * While this is true, checkFirstPurchaseBatch skips the request and relies on
         * firstPurchaseDone.
         */
        private var skipFirstPurchase = false
        private var firstPurchaseDone = false
        private var birthdayChecked = false
        private var birthdayAllowed = false
        /**
         * Day of year (1 to 366) when the birthday answer was cached, 0 until one is.
         */
        private var birthdayDay = 0

        fun setBirthdayAllowed(z: Boolean) { birthdayAllowed = z }
        fun setBirthdayChecked(z: Boolean) { birthdayChecked = z }
        fun setFirstPurchaseDone(z: Boolean) { firstPurchaseDone = z }
        fun setSkipFirstPurchase(z: Boolean) { skipFirstPurchase = z }
        fun setBirthdayDay(i: Int) { birthdayDay = i }
    }
}
