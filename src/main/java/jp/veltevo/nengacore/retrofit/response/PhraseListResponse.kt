/*
 * Holds a phrase list reply: the session fields of BaseStatefulResponse plus phrases grouped under
 * integer keys.
 */
package jp.veltevo.nengacore.retrofit.response

import jp.veltevo.nengacore.model.gson.Phrase

/**
 * phrase maps each Int key to a list of Phrase objects and, unlike the inherited fields, is
 * declared non-null.
 */
data class PhraseListResponse(
        override var code: Int?,
        override var error: List<String>?,

        override var sid: String?,
        override var sessionStatus: Int?,
        override var loginStatus: Int?,

        var phrase: Map<Int, List<Phrase>>
) : BaseStatefulResponse
