package jp.veltevo.nengacore.retrofit.response

/**
 * Status fields every API reply carries: code 0 is OK, 1 is an error described by error.
 * Declared as val, so a reply may override error as a MutableList.
 */
interface BaseResponse {
    val code: Int?
    val error: List<String>?
}
