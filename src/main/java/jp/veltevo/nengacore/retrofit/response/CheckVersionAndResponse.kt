/*
 * Holds nullable category, template and stamp update values from a version check.
 */
package jp.veltevo.nengacore.retrofit.response

/**
 * Only categoryUpdated is val; the other two can be reassigned.
 */
data class CheckVersionAndResponse(
        /** カテゴリ一覧 */
        val categoryUpdated :String?,
        /** テンプレ一覧 */
        var templateUpdated : String?,
        /** スタンプ一覧 */
        var stampUpdated : String?
)
