/*
 * Carries one handprint ID together with the status fields declared by BaseStatefulResponse.
 */
package jp.veltevo.nengacore.retrofit.response

/**
 * Every field is nullable, so userHandprintId may be null.
 */
data class UserHandprintResponse(override var code: Int?,
                                 override var error: MutableList<String>?,
                                 override var sid: String?,
                                 override var sessionStatus: Int?,
                                 override var loginStatus: Int?,
                                 var userHandprintId: Long?) : BaseStatefulResponse
