package jp.veltevo.nengacore.retrofit.response

/**
 * Same status fields as the handprint delete response; userStampId is nullable, so check it even
 * when code is 0.
 */
data class DeleteUserStampResponse(
    /** 0 : 正常, 1 : architecture例外, -1 : 認可切れ */
    override var code: Int?,
    /** エラーメッセージ一覧 */
    override var error: List<String>?,
    /** セッションID */
    override var sid: String?,
    /** セッション状態 0 : 利用可能なsid, -1 : 未ログイン */
    override var sessionStatus: Int?,
    /** ログイン状態　0 : 未ログイン状態, 1 : ログイン中*/
    override var loginStatus: Int?,

    /** 削除したスタンプのID */
    var userStampId: Long?
) : BaseStatefulResponse
