package jp.veltevo.nengacore.retrofit.response

/**
 * A reply that also carries the session: a new sid, the session status and the login status.
 */
interface BaseStatefulResponse : BaseResponse {
    val sid: String?
    val sessionStatus: Int?
    val loginStatus: Int?
}
