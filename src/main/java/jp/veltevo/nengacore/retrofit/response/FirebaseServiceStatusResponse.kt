package jp.veltevo.nengacore.retrofit.response

/**
 * serviceStatus is nullable, and only 0, 1 and 2 are documented.
 */
data class FirebaseServiceStatusResponse(
    /** 0@正常 1@障害発生中 2@障害復旧中 */
        val serviceStatus :Int?,
        /** メッセージ */
        var message : String?
)
