package com.norneno.presentation.feature.webpayment.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import app.storage.AppSession
import app.storage.SettingsPrefs
import app.ui.base.BaseActivity
import app.ui.helpers.hide
import app.ui.helpers.show
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.injection.component.AppComponent
import java.net.URLEncoder
import kz.NorneNo.KaragandaRayan.R

/**
 * Card payment in a web page: the payment page of an order, or the bank's 3-D Secure page. The
 * screen closes with RESULT_OK when the page reaches the success address, and with code 14 when
 * it reaches the fail address, cannot be loaded, or the user leaves it.
 */
class WebPaymentActivity : BaseActivity() {

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_POST_DATA = "EXTRA_POST_DATA"
        private const val EXTRA_SUCCESS_URL = "EXTRA_SUCCESS_URL"
        private const val EXTRA_FAIL_URL = "EXTRA_FAIL_URL"

        /**
         * The addresses the payment page of this app's server returns to.
         */
        fun backUrls(): UrlBack {
            val base = serverUrl()
            // Both addresses share the server base. handleUrl matches by prefix, so deeper paths
            // under them count too.
            return UrlBack(base + "payment/success/", base + "payment/fail/")
        }

        /**
         * Opens the payment page of the order (GET payment/ with the order id and the back
         * addresses).
         */
        fun startWithOrder(activity: Activity, orderId: Int, urlBack: UrlBack, requestCode: Int) {
            val url = Uri.parse(serverUrl() + "payment/").buildUpon()
                .appendQueryParameter("order_id", orderId.toString())
                .appendQueryParameter("success_url", urlBack.successUrl ?: "")
                .appendQueryParameter("fail_url", urlBack.failUrl ?: "")
                .build()
                .toString()
            start(activity, url, null, urlBack.successUrl, urlBack.failUrl, requestCode)
        }

        /**
         * Posts the 3-D Secure values to the bank page; the bank returns to TermUrl when the check
         * is done.
         */
        fun startWith3ds(activity: Activity, details: D3S, requestCode: Int) {
            // Each value is URL-encoded as form data; a null value is sent as empty.
            val postData = "PaReq=${encode(details.paReq)}&MD=${encode(details.md)}&TermUrl=${encode(details.termUrl)}"
            // TermUrl is also the success address. There is no fail address, so only a load error
            // or leaving the page ends in failure.
            start(activity, details.url, postData, details.termUrl, null, requestCode)
        }

        private fun start(activity: Activity, url: String?, postData: String?, successUrl: String?, failUrl: String?, requestCode: Int) {
            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_POST_DATA, postData)
            intent.putExtra(EXTRA_SUCCESS_URL, successUrl)
            intent.putExtra(EXTRA_FAIL_URL, failUrl)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * serverUrl is a format string that gets the session's subdomain.
         */
        private fun serverUrl(): String = String.format(SettingsPrefs.serverUrl, AppSession.getSubdomain())

        private fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
    }

    private lateinit var webView: WebView
    private var successUrl: String? = null
    private var failUrl: String? = null

    override fun initComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_payment)

        val url = intent.getStringExtra(EXTRA_URL)
        // With no address the screen fails at once. webView then stays uninitialized, which is why
        // onBackPressed and onDestroy check it.
        if (url.isNullOrEmpty()) {
            finishWithFailure()
            return
        }
        successUrl = intent.getStringExtra(EXTRA_SUCCESS_URL)
        failUrl = intent.getStringExtra(EXTRA_FAIL_URL)

        findViewById<Toolbar>(R.id.web_payment_toolbar).setNavigationOnClickListener { onBackPressed() }
        val progress = findViewById<View>(R.id.web_payment_progress)
        webView = findViewById(R.id.web_payment_view)
        // Payment pages need scripts and storage to run.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading a success or fail address.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleUrl(request.url.toString())

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // POSTed navigations (such as the bank's return to TermUrl) reach only here.
                if (handleUrl(url)) {
                    view.stopLoading()
                    return
                }
                progress.show()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progress.hide()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only a main-page error fails the payment; a broken image or script on the page
                // is ignored. isFinishing keeps it from finishing a second time.
                if (request.isForMainFrame && !isFinishing) finishWithFailure()
            }
        }

        val postData = intent.getStringExtra(EXTRA_POST_DATA)
        if (postData == null) {
            webView.loadUrl(url)
        } else {
            // postUrl sends the body as a form-encoded POST.
            webView.postUrl(url, postData.toByteArray())
        }
    }

    /**
     * Leaving the page before it reached an outcome counts as a failed payment.
     */
    override fun onBackPressed() {
        // Goes back through the page history first; failure comes only when there is nothing to go
        // back to.
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
            return
        }
        finishWithFailure()
    }

    override fun onDestroy() {
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }

    private fun handleUrl(url: String?): Boolean {
        // isFinishing ends the matching once the screen is closing, so a URL seen by both
        // callbacks finishes it only once.
        if (url == null || isFinishing) return false
        val success = successUrl
        val fail = failUrl
        return when {
            // A prefix match, so query strings still count. Success is checked before fail.
            !success.isNullOrEmpty() && url.startsWith(success) -> {
                finishOk()
                true
            }
            !fail.isNullOrEmpty() && url.startsWith(fail) -> {
                finishWithFailure()
                true
            }
            else -> false
        }
    }
}
