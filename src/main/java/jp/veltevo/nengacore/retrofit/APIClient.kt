/*
 * Wraps a Retrofit service into blocking calls against the app's web API, adding the stored device
 * id and session id to form requests and checking replies. The companion builds one shared
 * instance from three parts. The first is an OkHttp client with User-Agent, optional Basic auth
 * and logging interceptors. The second is a Gson that maps camelCase fields to snake_case keys and
 * accepts numbers, booleans and dates written as strings. The third is a call adapter that
 * executes each call on the calling thread. The usual endpoint method runs prepareRequest, calls
 * the service, then verifyResponse, which writes any changed session id or login flag back to the
 * encrypted account row and the Application's cached account before throwing WebAPIException on
 * code 1.
 */
package jp.veltevo.nengacore.retrofit

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Base64

import app.NengaApplication
import app.content.Account
import app.content.AccountDao
import app.database.MainDatabaseHelper
import files.FileUtils
import crypto.SettingsKeyProvider
import util.HexUtils
import app.util.Logger

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import jp.veltevo.nengacore.retrofit.request.BasicPostRequest
import jp.veltevo.nengacore.retrofit.request.DeleteUserHandprintRequest
import jp.veltevo.nengacore.retrofit.request.DeleteUserStampRequest
import jp.veltevo.nengacore.retrofit.request.DeleteUserTemplateRequest
import jp.veltevo.nengacore.retrofit.request.FavoriteRequest
import jp.veltevo.nengacore.retrofit.request.KeepAliveRequest
import jp.veltevo.nengacore.retrofit.request.LoginCheckRequest
import jp.veltevo.nengacore.retrofit.request.NetprintServiceRequest
import jp.veltevo.nengacore.retrofit.request.PhraseListRequest
import jp.veltevo.nengacore.retrofit.request.PostcodeRequest
import jp.veltevo.nengacore.retrofit.request.SendUserDesignRequest
import jp.veltevo.nengacore.retrofit.request.SetDeviceIdRequest
import jp.veltevo.nengacore.retrofit.request.TemplateListRequest
import jp.veltevo.nengacore.retrofit.request.TemplateRequest
import jp.veltevo.nengacore.retrofit.request.UploadDesignS3CompleteRequest
import jp.veltevo.nengacore.retrofit.request.UserForgotPasswordNotifyRequest
import jp.veltevo.nengacore.retrofit.request.UserRegistRequest
import jp.veltevo.nengacore.retrofit.request.UserTemplateRequest
import jp.veltevo.nengacore.retrofit.request.UserWithdrawalRequest
import jp.veltevo.nengacore.retrofit.response.BaseResponse
import jp.veltevo.nengacore.retrofit.response.BaseStatefulResponse
import jp.veltevo.nengacore.retrofit.response.BasicStatefulResponse
import jp.veltevo.nengacore.retrofit.response.CategoryListResponse
import jp.veltevo.nengacore.retrofit.response.CheckAppVersionAndResponse
import jp.veltevo.nengacore.retrofit.response.DeleteUserHandprintResponse
import jp.veltevo.nengacore.retrofit.response.DeleteUserStampResponse
import jp.veltevo.nengacore.retrofit.response.FavoriteResponse
import jp.veltevo.nengacore.retrofit.response.LoginCheckResponse
import jp.veltevo.nengacore.retrofit.response.NetprintServiceResponse
import jp.veltevo.nengacore.retrofit.response.NewsListResponse
import jp.veltevo.nengacore.retrofit.response.PhraseListResponse
import jp.veltevo.nengacore.retrofit.response.PostcodeResponse
import jp.veltevo.nengacore.retrofit.response.SendUserDesignResponse
import jp.veltevo.nengacore.retrofit.response.ServiceCheckResponse
import jp.veltevo.nengacore.retrofit.response.StampListResponse
import jp.veltevo.nengacore.retrofit.response.TasteListResponse
import jp.veltevo.nengacore.retrofit.response.TemplateListResponse
import jp.veltevo.nengacore.retrofit.response.TemplateRecommendListResponse
import jp.veltevo.nengacore.retrofit.response.TemplateResponse
import jp.veltevo.nengacore.retrofit.response.UploadDesignS3CompleteResponse
import jp.veltevo.nengacore.retrofit.response.UploadDesignS3Response
import jp.veltevo.nengacore.retrofit.response.UserHandprintListResponse
import jp.veltevo.nengacore.retrofit.response.UserHandprintResponse
import jp.veltevo.nengacore.retrofit.response.UserStampListResponse
import jp.veltevo.nengacore.retrofit.response.UserStampResponse
import jp.veltevo.nengacore.retrofit.response.UserTemplateListResponse
import jp.veltevo.nengacore.retrofit.response.UserTemplateResponse
import jp.veltevo.nengacore.webapi.SyncTimes
import jp.veltevo.nengacore.webapi.WebAPIException

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONException

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the Application for account lookup and the Retrofit-generated service; only the
 * companion's create builds it.
 */
class APIClient private constructor(
    private val application: NengaApplication,
    private val apiService: APIService
) {
    /**
     * Code 1 (CODE_ERROR) is the only reply code verifyResponse turns into WebAPIException; login
     * status 0 and 1 drive the stored isLoggedIn flag.
     */
    companion object {
        const val CODE_OK = 0
        const val CODE_ERROR = 1
        const val SESSION_STATUS_OK = 0
        const val SESSION_STATUS_TIMEOUT = 1
        const val LOGIN_STATUS_NOT_LOGGED_IN = 0
        const val LOGIN_STATUS_LOGGED_IN = 1

        private const val TAG = "APIClient"

        /**
         * Single shared client: get fills it on first use and destroy clears it, so a later get
         * rebuilds with whatever config is then passed.
         */
        private var apiClient: APIClient? = null
        /**
         * Guards the read-modify-save of the account row in updateAccountEntityLoginStatus and
         * updateSessionId, so two replies handled at once cannot interleave their writes to it.
         */
        private val lock = Object()
        /**
         * Used by verifyText to parse raw reply text with the same rules the Retrofit converter
         * uses.
         */
        private val gson: Gson = createGson()


        /**
         * Public so other callers can build a client with the same settings; without an
         * application no User-Agent interceptor is added. Interceptors run in the order added, so
         * the logging interceptor, added last, records the User-Agent and Authorization headers
         * set before it.
         */
        @JvmStatic
        fun createHttpClient(
            apiConfig: APIConfig,
            application: NengaApplication? = null
        ): OkHttpClient {

            val builder = OkHttpClient.Builder()

            // ユーザーエージェントを設定
            if (application != null) {
                // Yields text such as NN-app-android/<version> (<model>; ANDROID-34) on SDK 34; a
                // null version name from getAppVersionName is formatted as the text null.
                val userAgent = String.format(
                    "NN-app-android/%s (%s; ANDROID-%d)",
                    getAppVersionName(application),
                    Build.MODEL,
                    Build.VERSION.SDK_INT
                )
                builder.addInterceptor(UserAgentHeaderInterceptor(userAgent))
            }

            // BASIC認証が有効な場合はHeaderに認証情報を含める
            if (apiConfig.isBasicAuthenticationEnabled) {
                // Added only when enabled; the interceptor itself further limits credentials to
                // URLs under authenticationBaseUrl.
                builder.addInterceptor(BasicAuthenticationHeaderInterceptor(apiConfig))
            }

            // Retrofitのログ設定
            val logging = HttpLoggingInterceptor()
            if (apiConfig.isEnableLogging) {
                // BODY logs headers and bodies of every request and reply; NONE makes the
                // interceptor a pass-through.
                logging.level = HttpLoggingInterceptor.Level.BODY
            } else {
                logging.level = HttpLoggingInterceptor.Level.NONE
            }
            builder.addInterceptor(logging)

            // タイムアウトを一分に設定する
            builder
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)

            // All three timeouts are 60000 ms, that is 60 seconds each.
            return builder.build()
        }

        /**
         * Builds the Retrofit stack for the singleton: the base URL from the config, the client
         * above, the synchronous adapter so service methods return bodies directly, and Gson for
         * JSON bodies.
         */
        private fun create(application: NengaApplication, config: APIConfig): APIClient {
            val httpClient = createHttpClient(config, application)

            // A separate Gson with the same settings as the companion one; both come from
            // createGson.
            val gson = createGson()

            val retrofit = Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(SynchronousCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

            // retrofit.create returns a dynamic proxy implementing APIService, routed through the
            // adapter and converter registered above.
            val apiService = retrofit.create(APIService::class.java)

            return APIClient(application, apiService)
        }

        /**
         * Returns null when the package manager cannot find this package.
         */
        private fun getAppVersionName(context: Context): String? {
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

        /**
         * LOWER_CASE_WITH_UNDERSCORES maps a field such as sessionStatus to the JSON key
         * session_status. The Int and Long adapters are keyed on the boxed Java classes, while
         * Date and Boolean use the deserializers below.
         */
        private fun createGson(): Gson {
            return GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date::class.java, DateDeserializer())
                .registerTypeAdapter(Boolean::class.java, BooleanDeserializer())
                .registerTypeAdapter(java.lang.Integer::class.java, IntTypeAdapter())
                .registerTypeAdapter(java.lang.Long::class.java, LongTypeAdapter())
                .create()
        }

        /**
         * Drops the shared instance only; any caller still holding the old APIClient keeps using
         * it.
         */
        @JvmStatic
        fun destroy() {
            apiClient = null
        }

        /**
         * Creates the instance on the first call; later calls return it and ignore apiConfig until
         * destroy runs.
         */
        @JvmStatic
        fun get(application: NengaApplication, apiConfig: APIConfig): APIClient {
            if (apiClient == null) {
                apiClient = create(application, apiConfig)
            }
            return apiClient!!
        }

        /**
         * Callを介さずに同期的にレスポンスを返すためのCallAdapterFactory
         */
        class SynchronousCallAdapterFactory : CallAdapter.Factory() {
            /**
             * Return types whose name contains retrofit2.Call get null here, which leaves them to
             * Retrofit's built-in adapter; every other return type is executed at once on the
             * calling thread.
             */
            override fun get(
                returnType: Type,
                annotations: Array<Annotation>,
                retrofit: Retrofit
            ): CallAdapter<*, *>? {

                if (returnType.toString().contains("retrofit2.Call")) {
                    return null
                }
                return object : CallAdapter<Any, Any?> {
                    /**
                     * The declared return type itself is what the converter decodes, for example
                     * CategoryListResponse.
                     */
                    override fun responseType(): Type {
                        return returnType
                    }

                    override fun adapt(call: Call<Any>): Any? {
                        val response: retrofit2.Response<Any>
                        try {
                            // execute blocks until the reply arrives, so callers of any service
                            // method must be off the main thread.
                            response = call.execute()
                            // Any status other than 200, including other 2xx codes, becomes an
                            // IOException whose message is the error body text, or null when there
                            // is none.
                            if (response.code() != 200) {
                                throw IOException(response.errorBody()?.string())
                            }

                        } catch (e: IOException) {
                            throw e
                        }

                        // Nullable by Retrofit's type; the callers of apiService.get turn null
                        // into IOException.
                        return response.body()
                    }
                }
            }
        }

    }

    /**
     * BASIC認証Headerを追加するInterceptor
     */
    private class BasicAuthenticationHeaderInterceptor constructor(val apiConfig: APIConfig) :
        Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            // Prefix match on the full URL text, so only requests under authenticationBaseUrl get
            // credentials; others pass through unchanged.
            if (request.url.toString().startsWith(apiConfig.authenticationBaseUrl)) {
                // NO_PADDING drops trailing = signs, so a 4-byte user:password encodes to 6
                // characters instead of 8; NO_WRAP keeps the result on one line so the header
                // value has no newline.
                val b64Pass = Base64.encodeToString(
                    (apiConfig.basicAuthenticationUser + ":"
                            + apiConfig.basicAuthenticationPassword).toByteArray(),
                    Base64.NO_PADDING or Base64.NO_WRAP
                )
                // add appends, so an Authorization header already on the request is kept alongside
                // this one.
                val newHeaders =
                    request.headers.newBuilder().add("Authorization", "Basic $b64Pass").build()
                request = request.newBuilder().headers(newHeaders).build()
            }
            return chain.proceed(request)
        }
    }

    /**
     * User-Agentヘッダーを設定するInterceptor
     */
    private class UserAgentHeaderInterceptor constructor(val userAgent: String) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            // header replaces any User-Agent the request already carries.
            val requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", userAgent)
                .build()
            return chain.proceed(requestWithUserAgent)
        }
    }

    // - - - - - - - - - - - - - - - - - -

    private class BooleanDeserializer : JsonDeserializer<Boolean> {

        @Throws(JsonParseException::class)
        override fun deserialize(
            je: JsonElement?,
            type: Type?,
            jdc: JsonDeserializationContext?
        ): Boolean {
            // Null, JSON null, objects and arrays all read as false instead of failing.
            if (je == null) return false
            if (je.isJsonNull) return false
            if (je.isJsonPrimitive.not()) return false
            // asString gives the text of strings, numbers and JSON booleans alike, so true,
            // "true", 1 and "1" all map to true; a value such as 2, 1.0 or "yes" throws.
            val value = je.asString
            return when (value) {
                "0", "false" -> false
                "1", "true" -> true
                else -> throw JsonParseException("value can't parse boolean '$value'")
            }
        }

    }

    // - - - - - - - - - - - - - - - - - -

    private class DateDeserializer : JsonDeserializer<Date> {

        /**
         * SimpleDateFormat is not thread-safe, so each parse below holds that format's monitor;
         * both formats read times in the Asia/Tokyo zone.
         */
        val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).also {
            it.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).also {
            it.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        }

        @Throws(JsonParseException::class)
        override fun deserialize(
            je: JsonElement?,
            type: Type?,
            jdc: JsonDeserializationContext?
        ): Date? {
            if (je == null) return null
            if (je.isJsonNull) return null
            if (je.isJsonPrimitive.not()) return null
            val value = je.asString
            if (value.isEmpty()) return null
            return try {
                // A ten-character value is parsed as a date only, any other length as date and
                // time; a value that fails its pattern yields null through the catches below.
                if (value.length == 10) {
                    synchronized(dateFormat) { dateFormat.parse(value) }
                } else {
                    synchronized(dateTimeFormat) { dateTimeFormat.parse(value) }
                }
            } catch (e: ParseException) {
                null
            } catch (e: NumberFormatException) {
                null
            } catch (e: ArrayIndexOutOfBoundsException) {
                null
            }
        }
    }

    // - - - - - - - - - - - - - - - - - -

    /**
     * JSON の文字列・数値を Int型で扱うためのアダプタ
     */
    private class IntTypeAdapter : TypeAdapter<Int>() {

        /**
         * nextString accepts both JSON numbers and strings, so 12 and "12" both read as 12; an
         * empty string reads as null, and text such as "1.5" or "abc" throws NumberFormatException
         * from parseInt.
         */
        override fun read(`in`: JsonReader?): Int? {
            return when {
                // The null token is consumed with nextNull so the reader moves past it before the
                // next field.
                `in`?.peek() == JsonToken.NULL -> {
                    `in`.nextNull()
                    null
                }
                else -> {
                    when (val value = `in`?.nextString()) {
                        null -> null
                        "" -> null
                        else -> Integer.parseInt(value)
                    }
                }
            }
        }

        /**
         * Writes a JSON number, or JSON null for null; the string form accepted on read is never
         * produced.
         */
        override fun write(out: JsonWriter?, value: Int?) {
            if (value == null) {
                out?.nullValue()
                return
            }
            out?.value(value)
        }
    }

    // - - - - - - - - - - - - - - - - - -

    /**
     * JSON の文字列・数値を Long型で扱うためのアダプタ
     */
    private class LongTypeAdapter : TypeAdapter<Long>() {

        /**
         * Same rules as IntTypeAdapter, widened to Long: "9000000000" reads as 9000000000, which
         * would overflow Int.
         */
        override fun read(`in`: JsonReader?): Long? {
            return when {
                `in`?.peek() == JsonToken.NULL -> {
                    `in`.nextNull()
                    null
                }
                else -> {
                    when (val value = `in`?.nextString()) {
                        null -> null
                        "" -> null
                        else -> java.lang.Long.parseLong(value)
                    }
                }
            }
        }

        override fun write(out: JsonWriter?, value: Long?) {
            if (value == null) {
                out?.nullValue()
                return
            }
            out?.value(value)
        }
    }

    // - - - - - - - - - - - - - - - - - -

    @JvmOverloads
    @Throws(WebAPIException::class, IOException::class)
    fun keepAlive(ad_referrer: String? = null): BasicStatefulResponse {
        // Sends the advertising id and, only when given, the referrer; prepareRequest then adds
        // the stored deviceid and sid before the form is posted.
        val request = KeepAliveRequest().apply {
            aaid = getAdvertisingId()
            if (ad_referrer != null) {
                this.ad_referrer = ad_referrer
            }
        }
        val response = apiService.keepAlive(
            prepareRequest(request).toFieldMap()
        )
        // May rewrite the stored session id and login flag from the reply before a code of 1
        // throws.
        verifyResponse(response)
        return response
    }

    /**
     * Legacy callers' requests (webapi.ApiClient) go through this client too: the reply text is
     * returned as it is, after the same checks as a typed reply. A stateful reply updates the
     * stored session and login status, and code 1 throws WebAPIException.
     */
    @Throws(WebAPIException::class, IOException::class)
    fun getText(url: String): String {
        // A null body becomes an IOException with no message.
        return verifyText(apiService.get(url) ?: throw IOException())
    }

    @Throws(WebAPIException::class, IOException::class)
    fun postText(url: String, fields: Map<String, String>): String {
        return verifyText(apiService.postForm(url, fields) ?: throw IOException())
    }

    @Throws(WebAPIException::class, IOException::class)
    fun postText(url: String, file: File, contentType: String): String {
        // Sends the file's bytes as the whole request body with the given media type, not as a
        // form field.
        val body = file.asRequestBody(contentType.toMediaType())
        return verifyText(apiService.postBody(url, body) ?: throw IOException())
    }

    @Throws(WebAPIException::class, IOException::class)
    private fun verifyText(body: ResponseBody): String {
        // use closes the body after reading, so the whole reply is held in memory as one string.
        val text = body.use { it.string() }
        // fromJson returns null for empty text; that case skips every check and returns the text
        // as is, while malformed JSON becomes IOException.
        val response = try {
            gson.fromJson(text, BasicStatefulResponse::class.java)
        } catch (e: JsonParseException) {
            throw IOException(e)
        } ?: return text
        // A reply without session fields is checked like a plain BaseResponse: its code only.
        if (response.sid != null || response.sessionStatus != null || response.loginStatus != null) {
            verifyResponse(response)
        } else {
            // Wrapping the fields in a plain BaseResponse keeps verifyResponse from reading or
            // writing the stored account.
            verifyResponse(object : BaseResponse {
                override val code = response.code
                override val error = response.error
            })
        }
        return text
    }

    @Throws(IOException::class)
    fun get(url: String): InputStream {
        // Returns the live body stream; the caller must close it to release the connection.
        val responseBody = apiService.get(url)
            ?: throw IOException()
        return responseBody.byteStream()
    }

    @SuppressLint("TrulyRandom")
    private fun generateDeviceId(): String {

        val messageDigest = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }

        // Buffer sized for one long: 64 bits / 8 = 8 bytes.
        val timestamp = ByteBuffer.allocate(java.lang.Long.SIZE / java.lang.Byte.SIZE)
        val random = ByteArray(16)
        // タイムスタンプ
        timestamp.putLong(System.currentTimeMillis())
        messageDigest.update(timestamp)

        // 乱数
        val secureRandom = SecureRandom()
        secureRandom.nextBytes(random)
        messageDigest.update(random)

        val deviceId = HexUtils.bytesToHexString(messageDigest.digest())

        return deviceId
    }

    /**
     * getAdvertisingIdInfo blocks while it queries Google Play services and must run off the main
     * thread; any of the three caught failures is logged and yields null.
     */
    private fun getAdvertisingId(): String? {
        var advertisingId: String? = null
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
            advertisingId = adInfo.id
        } catch (e: IOException) {
            Logger.warn(TAG, e.message, e)
        } catch (e: GooglePlayServicesNotAvailableException) {
            // Google Play services is not available entirely.
            Logger.warn(TAG, e.message, e)
        } catch (e: GooglePlayServicesRepairableException) {
            Logger.warn(TAG, e.message, e)
        }
        return advertisingId
    }

    /**
     * リクエストに共通の情報(deviceid, sid)をセットする
     */
    private fun prepareRequest(request: BasicPostRequest): BasicPostRequest {
        // Mutates and returns the same request object. With no stored account, deviceid and sid
        // keep whatever the request already held.
        val entity = getAccountEntity()
        if (entity != null) {
            request.deviceid = entity.deviceId
            request.sid = entity.sessionId
        }
        return request
    }

    @Throws(WebAPIException::class, IOException::class)
    fun registerDeviceId(
        prevDeviceId: String?,
        subUpdateToken: String,
        ad_referrer: String? = null
    ): String {
        // A null or empty previous id is replaced with a newly generated one before the first
        // attempt.
        var deviceId = prevDeviceId
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId()
        }

        // 登録に失敗したら別のdevice_idを生成して最大10回リトライする
        for (i in 0 until 10) {
            // Built without prepareRequest, so no sid goes with it; the advertising id is looked
            // up again on each attempt.
            val request = SetDeviceIdRequest().apply {
                this.deviceid = deviceId!!
                this.sub_update_token = subUpdateToken

                this.os = "ANDROID"
                this.version = Build.VERSION.SDK_INT.toString()
                this.devicename = Build.MODEL
                this.aaid = getAdvertisingId()
                this.ad_referrer = ad_referrer
            }

            // The reply is not passed to verifyResponse, so it neither updates the session nor
            // throws WebAPIException; only a code of 0 counts as success.
            val responseCode = apiService.setDeviceId(request.toFieldMap()).code
            if (responseCode != null && responseCode == CODE_OK) {
                return deviceId!!
            }
            // Any other code, or none, retries with a fresh id: if all 10 attempts fail, they used
            // the first id plus 9 new ones, and a bare IOException follows.
            deviceId = generateDeviceId()
        }
        throw IOException()
    }

    /**
     * sessionID更新時にはApplicationが保持するAccountEntityインスタンスも更新する
     */
    private fun updateAccountEntityLoginStatus(sessionId: String?, isLoggedIn: Boolean) {

        // Re-reads the row inside the lock so the save starts from current data; with no stored
        // account nothing is written and the cached account stays as it was.
        synchronized(lock) {
            // sessionIDが更新されていたらAccount情報をDBに保存
            val dbHelper = MainDatabaseHelper.getInstance(application)
            val keyProvider = SettingsKeyProvider.create(application)
            val db = dbHelper.writableDatabase
            val accountDao = AccountDao(keyProvider)
            val account = accountDao.findAccount(db)
            if (account != null) {
                account.sessionId = sessionId
                account.isLoggedIn = isLoggedIn
                // Saves through the key provider, then replaces the Application's cached account
                // so getAccountEntity returns the new values without another read.
                account.saveEncrypted(db, keyProvider)

                // Applicationが保持するAccount情報を更新する
                application.account = account
            }
        }
    }

    /**
     * ステータスが正常かチェックして異常ならWebAPIExceptionをthrowする
     */
    @Throws(WebAPIException::class)
    private fun verifyResponse(response: BaseResponse) {
        // Session and login sync run only for BaseStatefulResponse. With no stored account the
        // sync is skipped, and the code check below still runs.
        val entity: Account? = if (response is BaseStatefulResponse) getAccountEntity() else null
        // Example: stored sid "a1", logged in; reply sid "b2", login_status 0, so sessionId
        // becomes "b2", isLoggedIn becomes false, and both are saved in one write. A null or empty
        // reply sid keeps the stored one.
        if (response is BaseStatefulResponse && entity != null) {
            var isLoggedIn = entity.isLoggedIn
            var isUpdateAccountInfo = false
            var sessionId = entity.sessionId
            // レスポンスのsidが現在のものと異なる場合は更新する
            val rsid = response.sid
            if (rsid != null && rsid.isNotEmpty() && rsid != sessionId) {
                sessionId = rsid
                isUpdateAccountInfo = true
            }

            // レスポンスのログイン状態が現在のものと異なる場合は更新する
            val responseLoginStatus = response.loginStatus
            // Only the values 0 and 1 are acted on, and only when they differ from the stored
            // flag; any other value, or a value that matches, leaves the flag alone.
            if (responseLoginStatus != null) {
                if (entity.isLoggedIn && responseLoginStatus == LOGIN_STATUS_NOT_LOGGED_IN) {
                    isLoggedIn = false
                    isUpdateAccountInfo = true
                } else if (!entity.isLoggedIn && responseLoginStatus == LOGIN_STATUS_LOGGED_IN) {
                    isLoggedIn = true
                    isUpdateAccountInfo = true
                }
            }

            // Nothing is written when neither value changed.
            if (isUpdateAccountInfo) {
                updateAccountEntityLoginStatus(sessionId!!, isLoggedIn)
            }
        }
        // response.codeのチェックは、BaseStetefulResponse以外でも実行させる。
        if (response.code != null && response.code == CODE_ERROR) {
            // Checked after the sync, so a reply that throws here has already had its session id
            // and login flag saved. A null code or any value other than 1 passes.
            throw WebAPIException(response)
        }
    }

    @Throws(WebAPIException::class, IOException::class)
    fun categoryList(): CategoryListResponse {
        val response = apiService.categoryList()
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun checkAppVersionAnd(): CheckAppVersionAndResponse {
        return apiService.checkAppVersionAnd()
    }

    @Throws(WebAPIException::class, IOException::class)
    fun checkVersionAnd(): SyncTimes {

        val response = apiService.checkVersionAnd()

        val syncTimes = SyncTimes()

        try {
            val categoryUpdated = response.categoryUpdated!!
            val templateUpdated = response.templateUpdated!!
            val stampUpdated = response.stampUpdated!!

            // A local formatter, so the parses below need no locking.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).also {
                it.timeZone = TimeZone.getTimeZone("Asia/Tokyo")
            }

            try {
                // Each of category_updated, template_updated and stamp_updated goes to its own
                // field. A value that fails to parse is logged and leaves that
                // field at its SyncTimes default.
                syncTimes.categoryUpdated = sdf.parse(categoryUpdated)!!.time
            } catch (e: ParseException) {
                Logger.warn(TAG, e.message, e)
            }

            try {
                syncTimes.templateUpdated = sdf.parse(templateUpdated)!!.time
            } catch (e: ParseException) {
                Logger.warn(TAG, e.message, e)
            }

            try {
                syncTimes.stampUpdated = sdf.parse(stampUpdated)!!.time
            } catch (e: ParseException) {
                Logger.warn(TAG, e.message, e)
            }

        } catch (e: JSONException) {
            throw IOException(e)
        }

        return syncTimes
    }

    @Throws(WebAPIException::class, IOException::class)
    fun deleteUserHandprint(request: DeleteUserHandprintRequest): DeleteUserHandprintResponse {
        val response = apiService.deleteUserHandprint(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun deleteUserStamp(request: DeleteUserStampRequest): DeleteUserStampResponse {
        val response = apiService.deleteUserStamp(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun deleteUserTemplate(request: DeleteUserTemplateRequest): BasicStatefulResponse {
        val response = apiService.deleteUserTemplate(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(IOException::class)
    fun downloadFile(url: String, toFile: File) {
        val responseBody = apiService.get(url)
            ?: throw IOException()
        FileUtils.copyToFile(responseBody.byteStream(), toFile)
    }

    @Throws(WebAPIException::class, IOException::class)
    fun favorite(request: FavoriteRequest): FavoriteResponse {
        val response = apiService.favorite(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    /**
     * Each call returns a new random value from the same generator as device ids; nothing is
     * stored.
     */
    fun generateSubUpdateToken(): String {
        return generateDeviceId()
    }

    /**
     * Serves the Application's cached account, loading it from the database and caching it on a
     * miss. With no stored account the cache stays null, so every call queries again.
     */
    fun getAccountEntity(): Account? {
        var entity = application.account
        if (entity == null) {
            val dbHelper = MainDatabaseHelper.getInstance(application)
            val keyProvider = SettingsKeyProvider.create(application)
            val db = dbHelper.readableDatabase
            val accountDao = AccountDao(keyProvider)
            entity = accountDao.findAccount(db)
            application.account = entity
        }
        return entity
    }

    /**
     * Gives the same deviceid and sid pair that prepareRequest puts into typed requests, for
     * callers building forms themselves; empty when no account is stored.
     */
    fun getBasicParameters(): Map<String, String> {
        val account = getAccountEntity()
        if (account != null) {
            return mapOf<String, String>(
                "deviceid" to account.deviceId,
                "sid" to account.sessionId
            )
        } else {
            return emptyMap()
        }
    }

    @Throws(WebAPIException::class, IOException::class)
    fun loginCheck(request: LoginCheckRequest): LoginCheckResponse {
        val response = apiService.loginCheck(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun logout(): BasicStatefulResponse {
        val response = apiService.logout(
            prepareRequest(BasicPostRequest()).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun netprintService(request: NetprintServiceRequest): NetprintServiceResponse {
        val response = apiService.netprintService(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun newsList(): NewsListResponse {
        val response = apiService.newsList()
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun phraseList(request: PhraseListRequest): PhraseListResponse {
        val response = apiService.phraseList(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun postcode(request: PostcodeRequest): PostcodeResponse {
        val response = apiService.postcode(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(IOException::class)
    fun putS3(url: String, contentType: String, file: File) {
        val body = file.asRequestBody("application/json".toMediaType())
        apiService.putS3(url, contentType, body)
    }

    @Throws(WebAPIException::class, IOException::class)
    fun sendUserDesign(request: SendUserDesignRequest): SendUserDesignResponse {
        val preparedRequest = prepareRequest(request)
        val fieldMap = preparedRequest.toFieldMap()
        val response = apiService.sendUserDesign(fieldMap)
        verifyResponse(response)
        return response
    }

    @Throws(IOException::class)
    fun serviceCheck(): ServiceCheckResponse {
        return apiService.serviceCheck()
    }

    @Throws(WebAPIException::class, IOException::class)
    fun stampList(): StampListResponse {
        val response = apiService.stampList()
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun tasteList(): TasteListResponse {
        val request = BasicPostRequest()
        val response = apiService.tasteList(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun template(request: TemplateRequest): TemplateResponse {
        val response = apiService.template(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun templateList(request: TemplateListRequest): TemplateListResponse {
        val response = apiService.templateList(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun templateRecommendList(): TemplateRecommendListResponse {
        val request = BasicPostRequest()
        val response = apiService.templateRecommendList(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    /**
     * Requires a stored account: with none, !! throws NullPointerException. Only the session id
     * changes; the login flag is saved as it was read.
     */
    fun updateSessionId(sessionId: String?) {
        synchronized(lock) {
            // sessionIDをDBに保存
            val dbHelper = MainDatabaseHelper.getInstance(application)
            val keyProvider = SettingsKeyProvider.create(application)
            val db = dbHelper.writableDatabase
            val accountDao = AccountDao(keyProvider)
            val account = accountDao.findAccount(db)!!
            account.sessionId = sessionId
            account.saveEncrypted(db, keyProvider)

            // Applicationが保持するAccount情報を更新する
            application.account = account

        }
    }

    @Throws(WebAPIException::class, IOException::class)
    fun uploadDesignS3(file: File): UploadDesignS3Response {

        val requestBody = file.asRequestBody("application/json".toMediaType())

        val response = apiService.uploadDesignS3(requestBody)
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun uploadDesignS3Complete(request: UploadDesignS3CompleteRequest): UploadDesignS3CompleteResponse {

        val response = apiService.uploadDesignS3Complete(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun userForgotPasswordNotify(request: UserForgotPasswordNotifyRequest): BasicStatefulResponse {
        val response = apiService.userForgotPasswordNotify(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun userHandprint(file: File): UserHandprintResponse {

        val requestBody = file.asRequestBody("application/json".toMediaType())

        val response = apiService.userHandprint(requestBody)
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun userHandprintList(): UserHandprintListResponse {
        val response = apiService.userHandprintList(
            prepareRequest(BasicPostRequest()).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun userRegist(request: UserRegistRequest): BasicStatefulResponse {
        val response = apiService.userRegist(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun userStamp(file: File): UserStampResponse {

        val requestBody = file.asRequestBody("application/json".toMediaType())

        val response = apiService.userStamp(requestBody)
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun userStampList(): UserStampListResponse {
        val response = apiService.userStampList(
            prepareRequest(BasicPostRequest()).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun userTemplate(request: UserTemplateRequest): UserTemplateResponse {
        val response = apiService.userTemplate(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun userTemplateList(): UserTemplateListResponse {
        val response = apiService.userTemplateList(
            prepareRequest(BasicPostRequest()).toFieldMap()
        )
        verifyResponse(response)
        return response
    }

    @Throws(WebAPIException::class, IOException::class)
    fun userWithdrawal(request: UserWithdrawalRequest): BasicStatefulResponse {
        val response = apiService.userWithdrawal(
            prepareRequest(request).toFieldMap()
        )
        verifyResponse(response)
        return response
    }
}
