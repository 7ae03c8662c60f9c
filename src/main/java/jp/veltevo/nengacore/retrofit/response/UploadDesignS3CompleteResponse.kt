/*
 * Adds a nullable design ID, order flag and disable message to the shared stateful-response status
 * fields.
 */
package jp.veltevo.nengacore.retrofit.response

data class UploadDesignS3CompleteResponse (
    override var code: Int?,
    override var error: MutableList<String>?,
    override var sid: String?,
    override var sessionStatus: Int?,
    override var loginStatus: Int?,

    var designId: Long?,
    var orderFlg: Int?,
    var disableMessage: String?
) : BaseStatefulResponse
