package jp.veltevo.nengacore.retrofit.response

import java.util.Date

/**
 * Status fields match the other stateful responses.
 */
data class FavoriteResponse(
        /** 0 : 正常, 1 : Architecture Exception, -1 : 認可切れ */
        override var code: Int?,
        /** エラー時のエラーメッセージ一覧 */
        override var error: List<String>?,
        /** セッションID */
        override var sid: String?,
        /** セッション状態 0 : 利用可能なsid, -1 : 未ログイン */
        override var sessionStatus: Int?,
        /** ログイン状態　0 : 未ログイン状態, 1 : ログイン中*/
        override var loginStatus: Int?,
        /** テンプレートお気に入り情報 */
        var favorite: List<Favorite>?
): BaseStatefulResponse {
        /**
         * Both fields are non-nullable, unlike the outer list, which may itself be null.
         */
        data class Favorite(
                /** テンプレートID */
                var templateId: Long,
                /** お気に入りに登録した日時 */
                var registDate: Date
        )
}
