/*
 * Describes the JSON body of a template list reply as Gson model classes. The outer class carries
 * the session and status fields required by BaseStatefulResponse, the template count, and the
 * template list. Each template in that list nests its own list of paper entries. Fields without
 * @SerializedName are matched by their property names under whatever naming policy the Gson
 * instance uses, while annotated fields always use the key given in the annotation.
 */
package jp.veltevo.nengacore.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * Gson sets these properties reflectively, so the Kotlin types are not checked when the JSON is
 * read. If the "template" key is absent, templates can end up null even though its type is
 * non-null.
 */
data class TemplateListResponse(

        /**
         * ステータスコード
         */
        override var code: Int?,

        /**
         * エラーメッセージ文字列
         */
        override var error: List<String>?,

        /**
         * セッションID
         */
        override var sid: String?,

        /**
         * セッションが有効かどうか
         */
        override var sessionStatus: Int?,

        /**
         * ログイン状態かどうか
         */
        override var loginStatus: Int?,

        /**
         * テンプレート数
         */
        var templateCount: Int?,

        /**
         * テンプレート情報
         */
        @SerializedName("template")
        var templates: List<Template>
) : BaseStatefulResponse {

    /**
     * Paper pairs a paper type code with its price. Only priceWithTax is nullable, so it is the
     * one value that may be absent here.
     */
    data class Paper(
            /**
             * 紙種
             */
            var type: Int,

            /**
             * 本賀状価格
             */
            var price: Int,

            /**
             * 税込みの本賀状価格
             */
            var priceWithTax: Int?
    )

    /**
     * Template is one element of the "template" array. Its papers list holds a Paper entry for
     * each priced paper type.
     */
    data class Template(
            /**
             * テンプレート ID
             */
            var templateId: Long,

            /**
             * カテゴリID
             */
            var categoryId: Int,

            /**
             * サブカテゴリID
             */
            @SerializedName("subcategory_id")
            var subcategoryIds: List<Int>,

            /**
             * サブカテゴリの並び順
             */
            @SerializedName("subcategory_order")
            var subcategoryOrders: List<Int>,

            /**
             * サムネイルurl
             */
            var thumb: String,

            /**
             * サムネイル大のurl
             */
            var thumbLarge: String,

            /**
             * 写真フレームに関するフラグ
             */
            @SerializedName("flg_photoFrame")
            var flgPhotoFrame: Int,

            /**
             * フォトフレーム数
             */
            var photoFrameCount: Int,

            /**
             * テンプレートグループID
             */
            var templateGroupId: Long,

            /**
             * サムネイルの背景色
             */
            var thumbBackgroundColor: String,

            /**
             * テンプレートの向き
             */
            var direction: String,

            /**
             * 備考
             */
            var remarks: String,

            /**
             * ランキングの順番
             */
            var rankOrder: Int,

            /**
             * 紙情報
             */
            @SerializedName("paper")
            var papers: List<Paper>,

            /**
             * 表示／非表示
             */
            var displayFlg: Int,

            /**
             * テイスト
             */
            var tastes: List<Int>,

            /**
             * 文量
             */
            var messageVolume: Int,

            /**
             * 干支フラグ
             */
            var etoSigns: Int
    )
}
