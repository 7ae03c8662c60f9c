/*
 * Runs the splash screen's startup work and then opens the next screen. onCreate records the first
 * launch time and clears DesignDataLoader's update markers when the app version code changes. On
 * Android 13 and later it may ask for notification permission before loading starts.
 * startDelayedLoad reads any stored account and builds a three-count latch. prepareAccount then
 * registers and syncs the account on an IO coroutine and starts the service-status and version
 * checks, and each of the three counts the latch down once. A background handler waits four
 * seconds, blocks on the latch, then posts navigateToNextScreen to the main thread.
 */
package jp.co.sellalix.sevennenga_app.app.activity

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.preference.PreferenceManager
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import org.greenrobot.eventbus.Subscribe
import app.content.Account
import app.content.AccountDao
import app.content.StampHistoryDao
import crypto.KeyProvider
import crypto.SettingsKeyProvider
import app.database.MainDatabaseHelper
import org.greenrobot.eventbus.EventBus
import jp.co.sellalix.sevennenga_app.R
import jp.co.sellalix.sevennenga_app.SevenNengaApplication
import jp.co.sellalix.sevennenga_app.app.dialog.NetworkErrorDialog
import jp.co.sellalix.sevennenga_app.app.dialog.WebAPIErrorDialog
import jp.co.sellalix.sevennenga_app.service.ErrorReportService
import jp.co.sellalix.sevennenga_app.service.NewsSyncService
import jp.co.sellalix.sevennenga_app.utils.WindowUtils
import jp.veltevo.nengacore.webapi.ApiClient
import jp.veltevo.nengacore.webapi.AppVersionCheck
import jp.veltevo.nengacore.webapi.CodeMessagePair
import jp.veltevo.nengacore.webapi.DesignDataLoader
import jp.veltevo.nengacore.webapi.SyncTimes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CountDownLatch
import app.util.Logger

class SplashActivity : BaseActivity() {
    /** メインスレッドのハンドラー */
    private lateinit var mHandler: Handler

    /**
     * Bound to the looper of the HandlerThread started in onCreate, so waitAndNavigate can block
     * on the latch without freezing the UI; onDestroy quits this looper.
     */
    private lateinit var mHandlerBg: Handler

    /**
     * Held so onDestroy can remove the delayed wait if it has not started yet.
     */
    private var splashRunnable: Runnable? = null

    private val ioScope: CoroutineScope = initCoroutineScope(Dispatchers.IO)

    /**
     * Set by startDelayedLoad from whether an account was found, and read by navigateToNextScreen
     * to choose between the introduction and home screens.
     */
    private var showIntroduction = false

    override fun onUnhandledDirectLink(uri: Uri?): Boolean {
        return false
    }

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the activity reaches STARTED. Whatever the user chooses, the callback goes on to
     * startDelayedLoad.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        this.onPermissionResult(this, granted)
    }

    override fun shouldHandlePushNotification(): Boolean {
        return false
    }

    override fun getScreenName(): String {
        return "/splash/"
    }

    override fun shouldCheckMaintenance(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setupWindowInsets()

        // Created inside onCreate on the main thread, so this handler posts to the main looper.
        this.mHandler = Handler()

        val thread: HandlerThread = HandlerThread("ToastThread")
        thread.start()
        this.mHandlerBg = Handler(thread.looper)

        // 初回起動発生時刻をセットする
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // -1 marks a key that was never written, so the timestamp is stored only on the first
        // launch.
        if (pref.getLong("firstLaunchTime", -1) == -1L) {
            val editor = pref.edit()
            editor.putLong("firstLaunchTime", System.currentTimeMillis())
            editor.apply()
        }

        // アプリバージョンが変わっていたらマスターデータ洗い替えをする
        val appVersionCode: Int = getVersionCode()
        // For example, stored 5 and current 6 clears the category, template and stamp update
        // markers and stores 6. If getVersionCode fails it returns -1, which matches the
        // missing-key default, so nothing is cleared.
        if (appVersionCode != pref.getInt("appVersionCode", -1)) {
            DesignDataLoader.clearTemplateCategoryUpdated(this)
            DesignDataLoader.clearTemplateUpdated(this)
            DesignDataLoader.clearStampUpdated(this)
            val editor = pref.edit()
            editor.putInt("appVersionCode", appVersionCode)
            editor.apply()
        }

        // Android 13以上の場合、通知パーミッションを確認する
        // パーミッションが許可されていない場合はダイアログを表示して通知パーミッション許可要求をする
        if (checkNotificationPermission()) {
            // When this returns false, the permission dialog is showing and startDelayedLoad runs
            // from the launcher callback instead, so loading starts on exactly one of the two
            // paths.
            startDelayedLoad()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the callback only helps during the four-second delay; once waitAndNavigate is
        // blocked in await, removal does not stop it.
        splashRunnable?.let { mHandlerBg.removeCallbacks(it) }
        // quitSafely lets messages already due finish but drops those scheduled later.
        mHandlerBg.looper.quitSafely()
    }

    /**
     * Any choice in the network error dialog closes the splash screen.
     */
    @Subscribe
    fun onEnterNetworkErrorDialogAction(selection: NetworkErrorDialog.Selection) {
        finish()
    }

    @Subscribe
    fun onEnterWebAPIErrorDialogAction(selection: WebAPIErrorDialog.Selection) {
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Registration is paired with onResume, so dialog events reach this screen only while it
        // is in the foreground.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * サービスの最終稼働状況を確認する
     */
    private fun checkServiceStatus(latch: CountDownLatch) {
        ioScope.launch {
            val apiClient: ApiClient = ApiClient(this@SplashActivity)
            val serviceStatus: CodeMessagePair = apiClient.getServiceStatus()

            val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
            // 1 is the default when nothing is stored. The code and maintenance message are
            // written only when the code differs from the stored one.
            if (pref.getInt("serviceStatus", 1) != serviceStatus.getCode()) {
                val editor: SharedPreferences.Editor = pref.edit()
                editor.putInt("serviceStatus", serviceStatus.getCode())
                editor.putString("maintenanceMessage", serviceStatus.getMessage())
                editor.apply()
            }
            // One of the three countdowns the latch in startDelayedLoad waits for.
            latch.countDown()
        }
    }

    /**
     * アプリバージョンの最小稼働状況を確認する
     */
    private fun checkApplicationVersion(latch: CountDownLatch) {
        ioScope.launch {
            val apiClient: ApiClient = ApiClient(this@SplashActivity)
            val checkResult: AppVersionCheck = apiClient.getAppVersionCheck()

            val pm: PackageManager = this@SplashActivity.getPackageManager()
            var info: PackageInfo? = null
            try {
                info = pm.getPackageInfo(this@SplashActivity.getPackageName(), 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // アプリが存在しているのでありえない
                throw RuntimeException(e)
            }

            // The result of isUpdateRequired is stored below, and the update message is rewritten
            // only when this flag changes.
            val needsNewVersion: Boolean = checkResult.isUpdateRequired(info)
            val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
            if (pref.getBoolean("needAppVersionUp", false) != needsNewVersion) {
                val editor: SharedPreferences.Editor = pref.edit()
                editor.putBoolean("needAppVersionUp", needsNewVersion)
                editor.putString(
                    "needAppVersionUpMessage", checkResult.getUpdateMessage()
                )
                editor.apply()
            }
            latch.countDown()
        }
    }

    /**
     * スプラッシュを終了して次画面に遷移する
     */
    private fun navigateToNextScreen() {
        // The choice is fixed when startDelayedLoad runs, so an account created afterwards by
        // prepareAccount does not change it.
        if (showIntroduction) {
            // 紹介画面を表示
            val intent = Intent(this@SplashActivity, IntroductionActivity::class.java)
            startActivity(intent)

            // トランジション
            overridePendingTransition(
                R.anim.activity_top_translate_slide_animation_in,
                R.anim.activity_top_translate_fade_animation_out
            )
        } else {
            // ホーム画面に遷移する
            navigateToHome()
        }
        // Called on both branches, so the splash screen is removed from the back stack.
        finish()
    }

    /**
     * 通知パーミッション状態を確認し、許可を求める
     */
    private fun checkNotificationPermission(): Boolean {
        // 33未満なら何もせずに通過する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33, POST_NOTIFICATIONS needs no runtime request, so loading starts at
            // once.
            return true
        }

        val permissionState: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
        // True when the user has denied the permission before; in that case loading continues
        // without asking again.
        val deniedBefore: Boolean = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)

        // 許可済
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        // 以前に拒否されている場合は通過する
        if (deniedBefore) {
            return true
        }

        // 許可を求める
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        // false tells onCreate not to start loading, because the launcher callback will.
        return false
    }

    /**
     * ホーム画面に遷移する
     */
    private fun navigateToHome() {
        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
        startActivity(intent)

        // トランジション
        overridePendingTransition(
            R.anim.activity_top_translate_slide_animation_in,
            R.anim.activity_top_translate_fade_animation_out
        )
    }

    /**
     * アプリのバージョンコードを取得する
     */
    private fun getVersionCode(): Int {
        val pm: PackageManager = getPackageManager()
        try {
            val info: PackageInfo = pm.getPackageInfo(packageName, 0)
            return info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // -1 matches the default used in the version-code comparison in onCreate.
            return -1
        }
    }

    /**
     * アカウントを準備する
     */
    private fun prepareAccount(latch: CountDownLatch, account: Account?) {
        ioScope.launch {
            val client: ApiClient = ApiClient(this@SplashActivity)
            val keyProvider: KeyProvider = SettingsKeyProvider.create(this@SplashActivity)

            val dbHelper: MainDatabaseHelper = MainDatabaseHelper.getInstance(this@SplashActivity)
            val database: SQLiteDatabase = dbHelper.writableDatabase
            val syncTimes: SyncTimes = client.getSyncTimes()
            // On a first run, a new Account holding the server-provided device id is saved
            // encrypted before syncAccount runs.
            if (account == null) {
                // アカウントが無い
                val deviceId: String = client.getDeviceId()
                // アカウントを発番する
                val newAccount: Account = Account()
                newAccount.setDeviceId(deviceId)
                newAccount.saveEncrypted(database, keyProvider)
            }
            // サーバーとデータ同期
            client.syncAccount()

            // The two checks are started from the main dispatcher, but each launches its own IO
            // coroutine and counts the latch down itself.
            withContext(Dispatchers.Main) {
                // サービスの最終稼働状況を確認する
                runCheckServiceStatus(this@SplashActivity, latch)
                // アプリバージョンの最小稼働状況を確認する
                runCheckApplicationVersion(this@SplashActivity, latch)
            }

            // 最終IDを更新する
            val application = this@SplashActivity.getApplication() as SevenNengaApplication
            application.setLastId(System.currentTimeMillis())

            // 画像マスタ同期
            val loader = DesignDataLoader(this@SplashActivity, client)
            // All three syncs use the SyncTimes fetched before account handling. Recommended
            // templates are refreshed only when the template sync reports a change.
            loader.syncCategoriesIfChanged(syncTimes)
            if (loader.syncTemplatesIfChanged(syncTimes)) {
                // テンプレートが更新された場合はおすすめ情報を更新する
                loader.refreshRecommendedTemplates()
            }
            loader.syncStampsIfChanged(syncTimes)

            // デザインリソースバージョンが異なる場合の処理
            val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
            // When the stored value differs from 2 (or is missing, read as -1), stamp history is
            // deleted and 2 is stored, so this runs once until the constant changes.
            if (pref.getInt("designResourceVersion", -1) != 2) {
                // スタンプ履歴をクリアする
                StampHistoryDao().deleteAll(database)
                // 設定を更新する
                val editor: SharedPreferences.Editor = pref.edit()
                editor.putInt("designResourceVersion", 2)
                editor.apply()
            }

            // 最新ニュースを取得する
            startService(Intent(this@SplashActivity, NewsSyncService::class.java))

            //未送信のエラー通知を送信する
            startService(Intent(this@SplashActivity, ErrorReportService::class.java))

            // This third countdown comes only after all master-data syncs and both service starts.
            latch.countDown()
        }
    }

    /**
     * ウィンドウインセットを適用する
     */
    private fun setupWindowInsets() {
        val baseLight = findViewById<View?>(R.id.basicLightLayout)
        // The !! throws if the layout has no basicLightLayout view.
        WindowUtils.applyWindowInsets(this, baseLight!!)
    }

    /**
     * 一定時間待機してからロード処理を開始する
     */
    private fun startDelayedLoad() {
        // DBからアカウントを取得する
        val dbHelper: MainDatabaseHelper = MainDatabaseHelper.getInstance(this@SplashActivity)
        // Runs on the main thread, since startDelayedLoad is called from onCreate or the
        // permission callback.
        val database: SQLiteDatabase = dbHelper.getReadableDatabase()
        val keyProvider: KeyProvider = SettingsKeyProvider.create(this@SplashActivity)
        val account: Account? = AccountDao(keyProvider).findAccount(database)
        if (account == null) {
            // アカウントが無ければ紹介画面に誘導する
            showIntroduction = true
        } else {
            // アカウントが有ればホーム画面に遷移する
            showIntroduction = false
        }

        // The count of 3 covers prepareAccount plus the service-status and version checks it
        // starts.
        val latch = CountDownLatch(3)

        prepareAccount(latch, account)

        // 一定時間待機してから次画面に遷移する
        splashRunnable = Runnable { waitAndNavigate(latch, this@SplashActivity) }
        // The splash lasts at least 4000 ms, and longer if the three tasks have not finished by
        // then.
        mHandlerBg.postDelayed(splashRunnable!!, 4000L)
    }

    /**
     * パーミッションリクエストの結果を処理する
     */
    private fun onPermissionResult(activity: SplashActivity, granted: Boolean?) {
        // The granted value is ignored, so a denial still proceeds to loading.
        activity.startDelayedLoad()
    }

    companion object {
        /**
         * 準備処理の完了を待ってから次画面に遷移する。
         */
        private fun waitAndNavigate(
            latch: CountDownLatch, activity: SplashActivity
        ) {
            try {
                // Blocks the background handler thread. If it is interrupted, the error is logged
                // and navigation happens anyway.
                latch.await()
            } catch (e: InterruptedException) {
                Logger.error("SplashActivity", e.message, e)
            }

            // メインスレッドで次画面に遷移する
            activity.mHandler.post(Runnable { activity.navigateToNextScreen() })
        }

        /**
         * サービスの最終稼働状況を確認する
         */
        private fun runCheckServiceStatus(
            activity: SplashActivity, latch: CountDownLatch
        ) {
            // Forwards to the instance method so the main-dispatcher block in prepareAccount can
            // start the check.
            activity.checkServiceStatus(latch)
        }

        /**
         * アプリバージョンの最小稼働状況を確認する
         */
        private fun runCheckApplicationVersion(
            activity: SplashActivity, latch: CountDownLatch
        ) {
            // Forwards to the instance method in the same way as runCheckServiceStatus.
            activity.checkApplicationVersion(latch)
        }
    }
}
