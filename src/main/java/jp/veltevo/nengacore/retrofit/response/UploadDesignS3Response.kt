/*
 * Describes a response with a design ID and nested upload string targets, namely a print image, a
 * thumbnail and optional per-photo and per-design-object entries.
 */
package jp.veltevo.nengacore.retrofit.response

data class UploadDesignS3Response(
    override var code: Int?,
    override var error: MutableList<String>?,
    override var sid: String?,
    override var sessionStatus: Int?,
    override var loginStatus: Int?,
    var designId: Long?,
    var uploadUrls: UploadUrls?
) : BaseStatefulResponse {
    /**
     * Unlike the outer fields, printImage and thumbnail are non-null; only the photos and
     * userDesignObjects lists may be null.
     */
    data class UploadUrls(
        var printImage: String,
        var thumbnail: String,
        var photos: MutableList<Photo>?,
        var userDesignObjects: MutableList<UserDesignObject>?
    )

    data class Photo(
        var photoId: Int,
        var userImg: String,
        var userImgOriginal: String
    )

    data class UserDesignObject(
        var userTextImage: String?,
        var senderImage: String?
    )
}
