/*
 * Gson-mapped response that pairs the shared status fields of BaseStatefulResponse with a taste
 * count, plus taste groups and tastes read from the JSON keys taste_group and taste.
 */
package jp.veltevo.nengacore.retrofit.response

import com.google.gson.annotations.SerializedName

data class TasteListResponse(
        override var code: Int?,
        override var error: List<String>?,
        override var sid: String?,
        override var sessionStatus: Int?,
        override var loginStatus: Int?,
        var tasteCount: Int?,
        @SerializedName("taste_group")
        var tasteGroups: List<TasteGroup>?,
        @SerializedName("taste")
        var tastes: List<Taste>?
) : BaseStatefulResponse {

    /**
     * Only tasteId and name are declared non-null; the other fields may be missing from an entry.
     */
    data class Taste(
            var tasteId: Int,
            var name: String,
            var tasteGroupId: Int?,
            var imageUrl: String?,
            var dispOrder: Int?
    )

    data class TasteGroup(
            var tasteGroupId: Int,
            var tasteGroupName: String,
            var dispOrder: Int
    )
}
