/*
 * Carries only the BaseResponse code and error list, both nullable, with nothing else.
 */
package jp.veltevo.nengacore.retrofit.response

data class SetDeviceIdResponse(
    override var code: Int?,
    override var error : MutableList<String>?
) : BaseResponse
