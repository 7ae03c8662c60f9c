/*
 * Carries the BaseStatefulResponse fields code, error, sid, sessionStatus and loginStatus, plus a
 * nullable sendText string.
 */
package jp.veltevo.nengacore.retrofit.response

data class SendUserDesignResponse(
    override var code: Int?,
    override var error : MutableList<String>?,
    override var sid: String?,
    override var sessionStatus: Int?,
    override var loginStatus: Int?,
    var sendText: String?
) : BaseStatefulResponse
