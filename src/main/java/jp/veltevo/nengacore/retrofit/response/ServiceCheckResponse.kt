/*
 * A plain nullable serviceStatus and message pair, implementing no base response type.
 */
package jp.veltevo.nengacore.retrofit.response

data class ServiceCheckResponse(
    var serviceStatus: Int?,
    var message: String?
)
