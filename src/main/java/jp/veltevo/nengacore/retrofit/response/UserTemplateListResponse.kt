/*
 * Holds a template list reply: the BaseStatefulResponse status fields, a nullable list of designs
 * and a nullable orderDisableMessage.
 */
package jp.veltevo.nengacore.retrofit.response

import java.util.Date

data class UserTemplateListResponse(
  override var code: Int?,
  override var error: List<String>?,

  override var sid: String?,
  override var sessionStatus: Int?,
  override var loginStatus: Int?,

  var designs: List<Design>?,
  var orderDisableMessage: String?
): BaseStatefulResponse {
    /**
     * Within each Design, only ep is nullable, and registDate is typed as java.util.Date rather
     * than a string.
     */
    data class Design(
        var designId: Long,
        var thumb: String,
        var registDate: Date,
        var direction: String,
        var paperType: Int,
        var ep: String?,
        var orderFlg: Int,
        var displayFlg: Int
    )
}
