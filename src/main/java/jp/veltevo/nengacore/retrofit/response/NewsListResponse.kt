/*
 * Models a news list reply: the code and error of BaseResponse plus a contents list whose entries
 * are the nested News class.
 */
package jp.veltevo.nengacore.retrofit.response

/**
 * Only contents is declared non-null; code and error may be null.
 */
data class NewsListResponse(
        override var code: Int?,
        override var error: List<String>?,

        var contents:
            List<News>

) : BaseResponse
{
    // One news entry; newsId and newsFixFlg are non-nullable, and every other field may be null.
    data class News(
            /** News ID */
            var newsId: Long,
            /** 件名 */
            var newsSubject: String?,
            /** 画像URL */
            var newsImageUrl: String?,
            /** 表示レベル */
            var newsImportantFlg: Int?,
            /** News公開日 */
            var newsPublishDate: String?,
            /** 強制表示フラグ */
            var newsFixFlg: Int
    )
}
