package jp.veltevo.nengacore.retrofit.response

/**
 * ステートフルなAPIの基本レスポンスです。
 */
data class BasicStatefulResponse(
    override var code: Int?,
    override var error: List<String>?,
    override var sid: String?,
    /**
     * セッションステータス
     */
    override var sessionStatus: Int?,
    /**
     * ログインステータス
     */
    override var loginStatus: Int?
) : BaseStatefulResponse
