/*
 * Holds a reply carrying the code, error and session fields of BaseStatefulResponse, plus a print
 * ID, end date and QR code URL.
 */
package jp.veltevo.nengacore.retrofit.response

/**
 * Every field is nullable, so readers must null-check each one before use.
 */
data class NetprintServiceResponse(
        override var code: Int?,
        override var error: List<String>?,

        override var sid: String?,
        override var sessionStatus: Int?,
        override var loginStatus: Int?,

        var printId: String?,
        var endDate: String?,
        var qrcodeUrl: String?
) : BaseStatefulResponse
