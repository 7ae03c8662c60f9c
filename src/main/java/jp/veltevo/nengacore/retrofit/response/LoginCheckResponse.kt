/*
 * Holds a login-check reply: the code, error and session fields overridden from
 * BaseStatefulResponse, plus a nullable cart ID.
 */
package jp.veltevo.nengacore.retrofit.response

data class LoginCheckResponse(
        override var code: Int?,
        override var error: List<String>?,

        override var sid: String?,
        override var sessionStatus: Int?,
        override var loginStatus: Int?,

        var cartId: String?
) : BaseStatefulResponse
