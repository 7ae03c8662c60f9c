/*
 * Models a user template response as a data class whose overridden properties implement
 * BaseStatefulResponse and UserDesign, and whose own properties add remarks, direction and default
 * text settings.
 */
package jp.veltevo.nengacore.retrofit.response

/**
 * Every property is a nullable var, so callers must handle null for each field and may reassign it
 * after construction.
 */
data class UserTemplateResponse(
    override var code: Int?,
    override var error: List<String>?,
    override var sid: String?,
    override var sessionStatus: Int?,
    override var loginStatus: Int?,
    override var designId: Long?,
    override var templateId: Long?,
    var remarks: String?,
    var direction: String?,
    override var photos: List<UserDesignPhoto>?,
    var defaultFont: Int?,
    var defaultTextColor: Int?,
    var defaultTextSize: Int?,
    var defaultTextPosition: Int?,
    var defaultTextWord: String?,
    var textColors: List<Int>?,
    var textDirection: Int?,
    override var userDesignObjects: List<UserDesignObject>?,
    override var paper: UserDesignPaper?,
    override var photoProvider: String?
) : BaseStatefulResponse, UserDesign {
}
