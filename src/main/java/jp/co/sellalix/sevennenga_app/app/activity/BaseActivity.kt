/*
 * Provides a base activity that its subclasses build on. Each activity owns one coroutine scope,
 * created by initCoroutineScope and cancelled in onDestroy. A shared exception handler closes the
 * progress dialog and, while the activity is resumed, shows an error dialog or toast before
 * calling onCoroutineError. onPostResume replays a stored push payload or direct link from the
 * default shared preferences, and onResume may start KeepAliveService. Screen views and events are
 * sent through the application's tracker.
 */
package jp.co.sellalix.sevennenga_app.app.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import analytics.HitBuilders
import api.ApiClientConfig

import com.google.gson.JsonSyntaxException

import app.ui.dialog.PushConfirmDialogFragment
import app.ui.dialog.SimpleAlertDialogFragment

import java.io.IOException

import jp.co.sellalix.sevennenga_app.R
import jp.co.sellalix.sevennenga_app.SevenNengaApplication
import jp.co.sellalix.sevennenga_app.app.dialog.NetworkErrorDialog
import jp.co.sellalix.sevennenga_app.app.dialog.SimpleProgressDialog
import jp.co.sellalix.sevennenga_app.app.dialog.WebAPIErrorDialog
import jp.co.sellalix.sevennenga_app.service.KeepAliveService
import jp.co.sellalix.sevennenga_app.utils.ActivityUtils
import jp.veltevo.nengacore.retrofit.APIClient
import jp.veltevo.nengacore.webapi.WebAPIException

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import app.util.Logger

import notification.action.NotificationAction

/**
 * Activity共通機能を定義する.
 *
 * CoroutineScopeは、各Activityごとに生成し、onDestroyでキャンセルする.
 * 例外が発生した場合は、CoroutineExceptionHandlerでハンドリングする.
 * 必要に応じて、[onCoroutineError]でException毎に処理を追加する.
 */
abstract class BaseActivity : FragmentActivity() {

    private var scope: CoroutineScope? = null
    /**
     * Only the job from the most recent initCoroutineScope call is kept, so only that scope is
     * cancelled in onDestroy.
     */
    private var job: Job? = null

    /**
     * Set true in onResume and false in onPause. The exception handler reads it to decide whether
     * showing dialogs is allowed.
     */
    private var resumed = false

    /**
     * 実際にPush通知を処理するかどうか.
     */
    protected open fun shouldHandlePushNotification(): Boolean = true

    /**
     * メンテナンス状態を確認するかどうか. The splash opts out; its own service check stores the state.
     */
    protected open fun shouldCheckMaintenance(): Boolean = true

    protected fun initCoroutineScope(dispatcher: CoroutineDispatcher): CoroutineScope {
        // SupervisorJob lets one failed child coroutine fail without cancelling its siblings or
        // the scope. The failure goes to the handler added below.
        job = SupervisorJob()
        return CoroutineScope(dispatcher + job!! + getCoroutineExceptionHandler()).apply {
            scope = this
        }
    }

    /**
     * Passes the CoroutineExceptionHandler companion Key, so this element takes the handler slot
     * in the coroutine context.
     */
    private fun getCoroutineExceptionHandler(): CoroutineExceptionHandler = ExceptionHandler(CoroutineExceptionHandler)

    /**
     * このActivityに対応する、画面遷移の送信に用いる画面名を返す.
     * 画面遷移を管理したい場合、Activityごとにこのメソッドをオーバーライドする.
     */
    protected open fun getScreenName(): String? = null

    /**
     * ダイレクトリンクのハンドリング処理.
     * サポートしていないものであれば `false` を返し、保存したまま残す.
     *
     * @param uri 保存されているダイレクトリンクの文字列を Uri に変換したもの
     * @return 処理した場合は `true`、未対応の場合は `false`
     */
    protected open fun onUnhandledDirectLink(uri: Uri?): Boolean {
        // The default shows an alert and returns true, so onPostResume deletes the stored link. A
        // subclass returning false keeps it for a later resume.
        SimpleAlertDialogFragment().showSafely(supportFragmentManager, "CantHandleDirectLinkDialog")
        return true
    }

    private inner class ExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, e: Throwable) {

            // The handler can be called on a worker thread, so UI work is moved to the main
            // dispatcher. GlobalScope keeps this work off the activity's job, which may already be
            // cancelled.
            GlobalScope.launch(Dispatchers.Main) {
                // Runs even when the activity is paused, because the progress dialog is dismissed
                // allowing state loss.
                dismissProgressDialog()
                Log.e("CoroutineExceptionHdlr", "${e.javaClass.name} ${e.message}", e)
                // When not resumed, the error is only logged: no dialog is shown and
                // onCoroutineError is not called.
                if (resumed) {
                    when (e) {
                        is java.io.IOException -> {
                            NetworkErrorDialog().show(supportFragmentManager, "NetworkErrorDialog")
                        }
                        is WebAPIException -> {
                            WebAPIErrorDialog.makeInstance(e.message).show(supportFragmentManager, "NetworkErrorDialog")
                        }
                        is JsonSyntaxException -> {
                            NetworkErrorDialog.makeInstance(R.string.error_json_convert).show(supportFragmentManager, "NetworkErrorDialog")
                        }
                        else -> {
                            Toast.makeText(this@BaseActivity, e.message, Toast.LENGTH_LONG).show()
                        }
                    }
                    // Called after the built-in dialog or toast for every exception type, not only
                    // for those the branches above leave unhandled.
                    onCoroutineError(e)
                }
            }
        }
    }

    /**
     * 例外発生時にハンドリングされなかったエラーに対して処理を追加する.
     */
    protected open fun onCoroutineError(e: Throwable) {
        // do nothing here...
    }

    companion object

    /**
     * Push通知のハンドリング処理.
     * サポートしていないものであれば `false` を返し、保存したまま残す.
     *
     * @param payload Push通知のデータ
     * @return 処理した場合は `true`、未対応の場合は `false`
     */
    protected fun handlePushNotification(payload: String?): Boolean {

        val action = NotificationAction.parse(payload)
        // The payload is parsed only to read its type. The dialog receives the raw string under
        // "pushData".
        if (isPushStatusAccepted(action.type)) {
            val fragment = PushConfirmDialogFragment()
            val bundle = Bundle()
            bundle.putString("pushData", payload)
            fragment.arguments = bundle
            fragment.show(supportFragmentManager, "PushNotificationDialog")
            return true
        }

        return false
    }

    /**
     * 通知の種別により、処理するかどうかを返す.
     *
     * @param i 通知の種別
     */
    protected open fun isPushStatusAccepted(type: Int): Boolean {
        // Only types 5, 6 and 8 are rejected; any other value, such as 3, is accepted.
        return type != 5 && type != 6 && type != 8
    }

    /**
     * KeepAlive関連の機能を利用するかどうかを返す.
     */
    protected open val shouldKeepAlive: Boolean
        get() = true

    /**
     * BaseActivityで利用しているAPIClientを返す.
     */
    fun getApiClient(): APIClient {
        // Throws ClassCastException if the application is not a SevenNengaApplication.
        val app = application as SevenNengaApplication
        return APIClient.get(app, ApiClientConfig())
    }

    // region ProgressDialog 周りの機能

    /**
     * プログレスダイアログを表示する.
     */
    open fun showDefaultProgressDialog() {
        showProgressDialog(R.string.progress_message_default)
    }

    /**
     * 指定したメッセージ付きでプログレスダイアログを表示する.
     */
    open fun showProgressDialog(messageResId: Int) {
        // Uses the same tag that dismissProgressDialog looks up, so that method can find this
        // dialog.
        SimpleProgressDialog.newInstance(messageResId).show(supportFragmentManager, "dialogProgress")
    }

    /**
     * プログレスダイアログを消す.
     */
    open fun dismissProgressDialog() {
        val dialog = supportFragmentManager.findFragmentByTag("dialogProgress")
        if (dialog is SimpleProgressDialog) {
            // Allowing state loss lets this run after onSaveInstanceState, for example from the
            // exception handler while paused.
            dialog.dismissAllowingStateLoss()
        }
    }

    // endregion

    // region G-Analytics 関連機能

    /**
     * 任意のタグ文字列を用いて画面遷移を送信する.
     */
    fun sendScreenView(screenName: String?) {
        val tracker = (application as SevenNengaApplication).getTracker()
        // The screen name is set on the tracker itself, so it also applies to hits sent later
        // until it is changed.
        tracker.setScreenName(screenName)
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }

    /**
     * 関心のあるユーザーイベントを報告します
     *
     * @param category イベント カテゴリ。
     * @param action 扱うオブジェクトのタイプ
     * @param label イベントに関するさらに別の説明
     */
    fun sendEvent(category: String?, action: String?, label: String?) {
        val tracker = (application as SevenNengaApplication).getTracker()
        // Each of category, action and label must be non-null; the !! operators throw
        // NullPointerException otherwise.
        val event = HitBuilders.EventBuilder()
                .setCategory(category!!)
                .setAction(action!!)
                .setLabel(label!!)
                .build()
        tracker.send(event)
    }

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityUtils.initialize(this)
        super.onCreate(savedInstanceState)
        val name = getScreenName()
        if (name != null) sendScreenView(name)
    }

    /**
     * job is null if initCoroutineScope was never called, and then nothing is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onPostResume() {
        super.onPostResume()
        // Pending push data takes priority over a pending direct link.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (shouldHandlePushNotification()) {
            val pushData = prefs.getString("pushNotificationData", null)
            if (pushData != null && handlePushNotification(pushData)) {
                // Stored push data is removed only if it was handled. The return leaves any stored
                // direct link for a later resume.
                prefs.edit().remove("pushNotificationData").apply()
                return
            }
        }
        val directLinkUri = prefs.getString("directLinkUri", null)
        // The stored string is turned into a Uri with Uri.parse before it is passed on.
        if (directLinkUri != null && onUnhandledDirectLink(Uri.parse(directLinkUri))) {
            prefs.edit().remove("directLinkUri").apply()
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // 前回の記録時刻から1分以上経過しているときだけサービスを起動
        if (shouldKeepAlive) {
            val app = application as SevenNengaApplication

            // The threshold is 60,000 ms. If lastId was 10,000 ms ago, no service is started; if
            // it was 90,000 ms ago, KeepAliveService is started.
            if (System.currentTimeMillis() - app.lastId > 60 * 1000) {
                try {
                    // startService can throw IllegalStateException, for example under
                    // background-start limits. It is logged here so resuming can carry on.
                    startService(Intent(this, KeepAliveService::class.java))
                } catch (e: IllegalStateException) {
                    Logger.error("BaseActivity", e.message, e)
                }
            }
        }
    }
}
