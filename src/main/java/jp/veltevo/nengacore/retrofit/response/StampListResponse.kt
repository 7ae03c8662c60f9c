/*
 * Holds a lastUpdated Date and a list of categories, each nesting its own stamp list; both outer
 * fields may be null, while category and stamp fields are non-null.
 */
package jp.veltevo.nengacore.retrofit.response

import java.util.Date

data class StampListResponse(
    override var code: Int?,
    override var error : MutableList<String>?,
    var lastUpdated: Date?,
    var stampCategories: MutableList<StampCategory>?
): BaseResponse {
    /**
     * The stamps list may be null, which is distinct from an empty list.
     */
    data class StampCategory(
        var stampCategoryId: Long,
        var stampCategoryName: String,
        var stamps : MutableList<Stamp>?
    )

    data class Stamp(
        var stampId: Long,
        var stampName: String,
        var stampThumbUrl: String,
        var stampUrl: String,
        var width: Int,
        var height: Int,
        var displayFlg: Int // 0非表示、1表示
    )
}
