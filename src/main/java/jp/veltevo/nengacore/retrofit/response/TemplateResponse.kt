/*
 * Holds one template's data: the shared session and status fields required by
 * BaseStatefulResponse, plus photo slots, message placements, stamps, text defaults, paper options
 * and prices, grouped into nested data classes.
 */
package jp.veltevo.nengacore.retrofit.response

/**
 * Every top-level property is a nullable var, so readers must handle any field being absent.
 */
data class TemplateResponse(
    override var code: Int?,
    override var error: List<String>?,
    override var sid: String?,
    override var sessionStatus: Int?,
    override var loginStatus: Int?,
    var lastUpdate: String?,
    var templateId: Long?,
    var remarks: String?,
    var direction: String?,
    var photos: List<Photo>?,
    var defaultFont: Int?,
    var defaultTextColor: Int?,
    var defaultTextSize: Int?,
    var defaultTextPosition: Int?,
    var defaultTextWord: String?,
    var defaultDialogWord: String?,
    var textColors: List<Int>?,
    var textDirection: Int?,
    var messages: List<Message>?,
    var stamps: List<Stamp>?,
    var image: String?,
    var paper: List<Paper>?,
    var price: Int?,
    var priceWithTax: Int?
) : BaseStatefulResponse {
    /**
     * Only the word and its width and height may be null; the id and placement are always set.
     */
    data class Message(
        var messageId: Int,
        var messageX: Int,
        var messageY: Int,
        var messagePosition: Int,
        var messageWord: String?,
        var messageWidth: Int?,
        var messageHeight: Int?
    )
    /**
     * The base price is always set, but priceWithTax may be null.
     */
    data class Paper(
        var type: Int,
        var price: Int,
        var priceWithTax: Int?
    )
    data class Photo(
        var photoId: Int,
        var photoX: Int,
        var photoY: Int,
        var photoWidth: Int,
        var photoHeight: Int
    )
    /**
     * Angle and size are Float while the other placement values are Int, and stampUrl is never
     * null.
     */
    data class Stamp(
        var stampId: Int,
        var stampX: Int,
        var stampY: Int,
        var stampAngle: Float,
        var stampSize: Float,
        var stampUrl: String
    )
}
