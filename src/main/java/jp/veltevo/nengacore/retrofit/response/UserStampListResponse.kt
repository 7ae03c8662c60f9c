/*
 * Carries a user stamp list reply: the status and session fields that BaseStatefulResponse
 * declares, plus a nullable list of stamps.
 */
package jp.veltevo.nengacore.retrofit.response

data class UserStampListResponse(
  override var code: Int?,
  override var error: List<String>?,

  override var sid: String?,
  override var sessionStatus: Int?,
  override var loginStatus: Int?,

  var userStampList: List<UserStamp>?
): BaseStatefulResponse {

    /**
     * Within each stamp, only maskId may be null.
     */
    data class UserStamp(
      var userStampId: Long,
      var imagePath: String,
      var thumbnailPath: String,
      var width: Int,
      var height: Int,
      var isDeletable: Int,
      var maskId: Int?
    )
}
