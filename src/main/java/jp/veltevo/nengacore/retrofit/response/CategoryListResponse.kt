package jp.veltevo.nengacore.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * カテゴリ一覧のレスポンス
 */
data class CategoryListResponse(
    override var code: Int?,
    override var error: List<String>?,
    /**
     * カテゴリのリスト
     * @return カテゴリのリスト
     */
    @SerializedName("category")
    var categories: List<Category>?
) : BaseResponse {

    /**
     * カテゴリクラス
     */
    data class Category(
        /**
         * カテゴリID
         */
        var categoryId: Int,

        /**
         * カテゴリ名
         */
        var categoryName: String,

        /**
         * サブカテゴリリスト
         */
        @SerializedName("subcategory")
        var subcategories: List<Subcategory>?
    )

    /**
     * サブカテゴリクラス
     */
    data class Subcategory(
        /**
         * サブカテゴリID
         */
        var subcategoryId: Int,

        /**
         * サブカテゴリ名
         */
        var subcategoryName: String
    )
}
