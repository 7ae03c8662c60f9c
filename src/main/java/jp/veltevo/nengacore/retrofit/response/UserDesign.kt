package jp.veltevo.nengacore.retrofit.response

/**
 * A saved user design as user_template.php returns it.
 */
interface UserDesign {
    val designId: Long?
    val templateId: Long?
    val photos: List<UserDesignPhoto>?
    val userDesignObjects: List<UserDesignObject>?
    val paper: UserDesignPaper?
    val photoProvider: String?
}
