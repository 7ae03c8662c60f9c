/*
 * Shows the convenience-store net print service page in a WebView and, when the try button is
 * pressed, registers the design passed in the "designId" extra with the net print API. The API
 * call runs on an IO coroutine scope. Its outcome is handled on the main thread, where one of two
 * screens replaces this activity: NetPrintResultActivity gets the print ID, end date and QR code
 * URL, and NetPrintErrorActivity gets a message. The close button and the back action both finish
 * with RESULT_OK and the same exit animation.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import jp.co.sellalix.sevennenga_app.utils.WebViewLoader
import app.util.StringUtils
import app.util.StyledAlertDialogBuilder
import jp.co.sellalix.sevennenga_app.R
import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity
import jp.co.sellalix.sevennenga_app.utils.WindowUtils
import jp.veltevo.nengacore.retrofit.request.NetprintServiceRequest
import jp.veltevo.nengacore.retrofit.response.NetprintServiceResponse
import jp.veltevo.nengacore.webapi.APIConstants.WebViewURLPath
import jp.veltevo.nengacore.webapi.WebAPIException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetPrintActivity : BaseActivity(), View.OnClickListener {

    companion object

    /**
     * The network call runs on this IO scope, so the UI thread stays free while it waits; any UI
     * work is switched back to Main.
     */
    private val scope = initCoroutineScope(Dispatchers.IO)

    /** ネットプリントへの登録を行う  */
    private fun registerNetPrint() {
        val intent = intent ?: return
        // onCreate already finishes on the -1 default and then never wires the try button, so this
        // reads a valid ID.
        val designId = intent.getLongExtra("designId", -1)
        // Shown before the launch and dismissed on Main before any of the three outcomes is
        // handled.
        showDefaultProgressDialog()
        scope.launch {
            val webapiRequest = NetprintServiceRequest()
            webapiRequest.design_id = designId
            val apiClient = getApiClient()
            var responseData: NetprintServiceResponse? = null
            var apiError: Exception? = null
            // Any failure is kept in apiError instead of thrown, so the Main block alone decides
            // which screen to open.
            try {
                responseData = apiClient.netprintService(webapiRequest)
            } catch (e: Exception) {
                apiError = e
            }

            // ui
            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                when {
                    // Success needs both no error and a non-null response; a null response with no
                    // error falls through to the generic error branch.
                    apiError == null && responseData != null -> {
                        val intent = Intent(this@NetPrintActivity, NetPrintResultActivity::class.java)
                        intent.putExtra("printId", responseData.printId)
                        intent.putExtra("endDate", responseData.endDate)
                        intent.putExtra("qrcodeUrl", responseData.qrcodeUrl)
                        startActivity(intent)
                        // Finishing here means back from the result screen does not return to this
                        // page.
                        finish()
                    }
                    apiError is WebAPIException -> {
                        val messages = apiError.messages
                        var message = getString(R.string.webapi_unknown_error)
                        // Null or empty server messages keep the unknown-error text; e.g. ["A",
                        // "B"] becomes "A\nB".
                        if (messages != null && messages.size > 0) {
                            message = StringUtils.join('\n', *messages.toTypedArray())
                        }
                        openErrorActivity(message)
                    }
                    else -> {
                        openErrorActivity(getString(R.string.msg_netprint_regist_error))
                    }
                }
            }
        }
    }

    /**
     * ツールバーの見た目を整える
     */
    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar_container)!!
        WindowUtils.adjustToolbar(this, toolbar)
    }

    private fun openErrorActivity(errorMessage: String) {
        val intent = Intent(this, NetPrintErrorActivity::class.java)
        intent.putExtra("errorMessage", errorMessage)
        startActivity(intent)
        finish()
    }

    override fun getScreenName(): String {
        return "/apps/hdk/printer/seven/"
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_close -> {
                setResult(RESULT_OK)
                finish()
                // Called after finish so that the exit uses the keep/disappear animation pair.
                overridePendingTransition(R.anim.keep, R.anim.disappear)
            }
            R.id.btn_try -> registerNetPrint()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_print)

        setupToolbar()

        val intent = intent
        if (intent == null) {
            // 不正なデータ
            finish()
            return
        }
        val designId = intent.getLongExtra("designId", -1)
        // -1 is the default from getLongExtra, so a missing extra is treated as invalid data.
        if (designId == -1L) {
            // 不正なデータ
            finish()
            return
        }

        val webView = findViewById<WebView>(R.id.web_view)
        // Loads the print service page and shows the progress bar while it loads, using styled
        // dialogs for any alerts the page raises.
        WebViewLoader(webView)
                .setProgressView(findViewById(R.id.progress_bar))
                .setCredentials("", "")
                .setShowProgress(true)
                .setDialogBuilderFactory { StyledAlertDialogBuilder(it) }
                .load(WebViewURLPath.PRINTSERVICE_SEVEN_PRINT)

        // Click listeners are attached only after both intent checks pass.
        findViewById<View>(R.id.btn_try)!!.setOnClickListener(this)
        findViewById<View>(R.id.btn_close)!!.setOnClickListener(this)

        // The back action mirrors the close button: it returns RESULT_OK and plays the same
        // animation.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResult(Activity.RESULT_OK)
                finish()
                overridePendingTransition(R.anim.keep, R.anim.disappear)
            }
        })
    }
}
