/*
 * Carries a list of handprint entries together with the status fields required by
 * BaseStatefulResponse; each nested entry gives an image path, a thumbnail path, a size and a
 * deletion flag.
 */
package jp.veltevo.nengacore.retrofit.response

/**
 * userHandprint is nullable, so a missing list is distinct from an empty one.
 */
data class UserHandprintListResponse(override var code: Int?,
                                     override var error: MutableList<String>?,
                                     override var sid: String?,
                                     override var sessionStatus: Int?,
                                     override var loginStatus: Int?,
                                     var userHandprint: List<UserHandprint>?) : BaseStatefulResponse {
    /**
     * isDeletable is held as an Int rather than a Boolean.
     */
    data class UserHandprint(var userHandprintId: Long,
                             var imagePath: String,
                             var thumbnailPath: String,
                             var width: Int,
                             var height: Int,
                             var isDeletable: Int)
}
