/*
 * Holds a stateful-response status block plus a nullable list of Long values for recommended
 * templates.
 */
package jp.veltevo.nengacore.retrofit.response

data class TemplateRecommendListResponse(
    override var code: Int?,
    override var error: MutableList<String>?,
    override var sid: String?,
    override var sessionStatus: Int?,
    override var loginStatus: Int?,
    var recommendTemplates: MutableList<Long>?
): BaseStatefulResponse
