/*
 * Holds one user design read from a response: placement, size, angle and image URLs for a stamp, a
 * photo stamp, a hand print and a text image, plus free text and sender details. Gson annotations
 * mark the class as a deserialization target. Only userTextImageUrl has an explicit JSON name. The
 * other fields keep their Java defaults (0, 0f or null) when the JSON has no value for them. The
 * is... methods derive presence from that data: a zero id means a stamp or hand print is absent,
 * and a null string means the text or sender image is absent.
 */
package jp.veltevo.nengacore.retrofit.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public final class UserDesignObject {
    /**
     * Primitive fields read 0 or 0f when the JSON omits them, which the is... checks treat as "not
     * set". The boxed Integer fields stay null instead.
     */
    private int senderImageWidth;
    private int senderTextColor;
    private int senderTextFont;
    private float userHandprintAngle;
    private int userTextImageHeight;
    private float senderImageSize;
    private String senderTelno;
    private int senderImageX;
    private String userTextWord;
    private String senderImageUrl;
    private String stampUrl;
    private float stampSize;
    private int userTextPosition;
    private float userTextImageSize;
    private String stampThumbUrl;
    private int userTextDirection;
    private float userHandprintX;
    private float userStampY;
    private String senderPostCode;
    private float userTextImageAngle;
    private float stampX;
    /**
     * Boxed so that a missing value reads as null rather than 0. messageWidth and messageHeight
     * have getters but no setters, so they only change through deserialization.
     */
    private Integer messageId;
    private Integer messageWidth;
    private Integer messageHeight;
    private int userFont;
    private String senderAddress;
    private int senderImageY;
    private float senderImageAngle;
    private int userTextImageWidth;
    private int userTextImageY;
    private String userHandprintThumbUrl;
    private float userTextAngle;
    private int stampId;
    /**
     * Read by both getWidth and getUserHandprintWidth; there is no separate hand print width
     * field.
     */
    private Integer width;
    private String senderName;
    private int senderImageHeight;
    /**
     * Filled from the JSON key "user_text_image" instead of a key built from the field name.
     */
    @SerializedName("user_text_image")
    private String userTextImageUrl;
    private float stampAngle;
    private float userStampX;
    private float stampY;
    private float userStampSize;
    private float userTextSize;
    private long userStampId;
    private String userStampThumbUrl;
    private long userHandprintId;
    private String userStampUrl;
    private int userTextImageX;
    private int senderTextDirection;
    private float userHandprintSize;
    private Integer height;
    private int senderTextAlign;
    private String userHandprintUrl;
    private int userTextColor;
    private float userStampAngle;
    private float userHandprintY;

    /**
     * Null or empty input gives null, and any other input goes to integerOrNull. For example, "42"
     * gives 42 and "4.2" gives null.
     */
    private final Integer parseIntegerValue(String integerString) {
        return !TextUtils.isEmpty(integerString) ? integerOrNull(integerString) : null;
    }

    private final Integer integerOrNull(String n) {
        Integer retNum = null;
        try {
            // parseInt accepts an optional sign but no spaces or decimal point, so " 7" and "7.0"
            // give null. "2147483648" overflows int and also gives null.
            retNum = Integer.parseInt(n);
        } catch (NumberFormatException nfe) {
            // not a number: result stays null
        }
        return retNum;
    }

    /**
     * A no-arg constructor lets Gson create an instance whose fields stay at their defaults until
     * JSON values are written in.
     */
    public UserDesignObject() {
    }

    public final Integer getHeight() {
        return this.height;
    }

    public final void setHeight(Integer height) {
        this.height = height;
    }

    public final Integer getMessageId() {
        return this.messageId;
    }

    public final void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public final Integer getWidth() {
        return this.width;
    }

    public final void setWidth(Integer width) {
        this.width = width;
    }

    /** A hand print's size is sent under the plain keys "width" and "height". */
    public final Integer getUserHandprintWidth() {
        return this.width;
    }

    /**
     * Returns the same height field as getHeight, so setHeight also changes this value.
     */
    public final Integer getUserHandprintHeight() {
        return this.height;
    }

    /**
     * Null when the JSON had no value, so callers must check for null before unboxing.
     */
    public final Integer getMessageWidth() {
        return this.messageWidth;
    }

    public final Integer getMessageHeight() {
        return this.messageHeight;
    }

    /**
     * Stamp coordinates, size and angle are floats, unlike the int coordinates of the sender
     * image.
     */
    public final float getStampX() {
        return this.stampX;
    }

    public final void setStampX(float stampX) {
        this.stampX = stampX;
    }

    public final float getStampY() {
        return this.stampY;
    }

    public final void setStampY(float stampY) {
        this.stampY = stampY;
    }

    public final float getStampSize() {
        return this.stampSize;
    }

    public final void setStampSize(float stampSize) {
        this.stampSize = stampSize;
    }

    public final float getStampAngle() {
        return this.stampAngle;
    }

    public final void setStampAngle(float stampAngle) {
        this.stampAngle = stampAngle;
    }

    public final int getStampId() {
        return this.stampId;
    }

    public final void setStampId(int stampId) {
        this.stampId = stampId;
    }

    public final String getStampUrl() {
        return this.stampUrl;
    }

    public final void setStampUrl(String stampUrl) {
        this.stampUrl = stampUrl;
    }

    public final String getStampThumbUrl() {
        return this.stampThumbUrl;
    }

    public final void setStampThumbUrl(String stampThumbUrl) {
        this.stampThumbUrl = stampThumbUrl;
    }

    /**
     * Any nonzero stampId counts as embedded, negative values included. An id of 0, including the
     * default left when the JSON had none, gives false.
     */
    public final boolean isEmbedStamp() {
        return this.stampId != 0;
    }

    public final long getUserStampId() {
        return this.userStampId;
    }

    public final void setUserStampId(long userStampId) {
        this.userStampId = userStampId;
    }

    public final float getUserStampX() {
        return this.userStampX;
    }

    public final void setUserStampX(float userStampX) {
        this.userStampX = userStampX;
    }

    public final float getUserStampY() {
        return this.userStampY;
    }

    public final void setUserStampY(float userStampY) {
        this.userStampY = userStampY;
    }

    public final float getUserStampAngle() {
        return this.userStampAngle;
    }

    public final void setUserStampAngle(float userStampAngle) {
        this.userStampAngle = userStampAngle;
    }

    public final float getUserStampSize() {
        return this.userStampSize;
    }

    public final void setUserStampSize(float userStampSize) {
        this.userStampSize = userStampSize;
    }

    public final String getUserStampUrl() {
        return this.userStampUrl;
    }

    public final void setUserStampUrl(String userStampUrl) {
        this.userStampUrl = userStampUrl;
    }

    public final String getUserStampThumbUrl() {
        return this.userStampThumbUrl;
    }

    public final void setUserStampThumbUrl(String userStampThumbUrl) {
        this.userStampThumbUrl = userStampThumbUrl;
    }

    /**
     * Tests the long userStampId, not stampId, so a photo stamp and a regular stamp are detected
     * independently of each other.
     */
    public final boolean isEmbedPhotoStamp() {
        return this.userStampId != 0;
    }

    public final long getUserHandprintId() {
        return this.userHandprintId;
    }

    public final void setUserHandprintId(long userHandprintId) {
        this.userHandprintId = userHandprintId;
    }

    public final float getUserHandprintX() {
        return this.userHandprintX;
    }

    public final void setUserHandprintX(float userHandprintX) {
        this.userHandprintX = userHandprintX;
    }

    public final float getUserHandprintY() {
        return this.userHandprintY;
    }

    public final void setUserHandprintY(float userHandprintY) {
        this.userHandprintY = userHandprintY;
    }

    public final float getUserHandprintAngle() {
        return this.userHandprintAngle;
    }

    public final void setUserHandprintAngle(float userHandprintAngle) {
        this.userHandprintAngle = userHandprintAngle;
    }

    public final float getUserHandprintSize() {
        return this.userHandprintSize;
    }

    public final void setUserHandprintSize(float userHandprintSize) {
        this.userHandprintSize = userHandprintSize;
    }

    public final String getUserHandprintUrl() {
        return this.userHandprintUrl;
    }

    public final void setUserHandprintUrl(String userHandprintUrl) {
        this.userHandprintUrl = userHandprintUrl;
    }

    public final String getUserHandprintThumbUrl() {
        return this.userHandprintThumbUrl;
    }

    public final void setUserHandprintThumbUrl(String userHandprintThumbUrl) {
        this.userHandprintThumbUrl = userHandprintThumbUrl;
    }

    /**
     * Same nonzero-id rule, applied to userHandprintId.
     */
    public final boolean isEmbedHandPrint() {
        return this.userHandprintId != 0;
    }

    public final String getUserTextWord() {
        return this.userTextWord;
    }

    public final void setUserTextWord(String userTextWord) {
        this.userTextWord = userTextWord;
    }

    /**
     * Only null counts as no text; an empty string still returns true.
     */
    public final boolean isTextArea() {
        return this.userTextWord != null;
    }

    public final float getUserTextImageAngle() {
        return this.userTextImageAngle;
    }

    public final void setUserTextImageAngle(float userTextImageAngle) {
        this.userTextImageAngle = userTextImageAngle;
    }

    /**
     * The text image's position and size are ints, while its angle and scale are floats.
     */
    public final int getUserTextImageWidth() {
        return this.userTextImageWidth;
    }

    public final void setUserTextImageWidth(int userTextImageWidth) {
        this.userTextImageWidth = userTextImageWidth;
    }

    public final int getUserTextImageHeight() {
        return this.userTextImageHeight;
    }

    public final void setUserTextImageHeight(int userTextImageHeight) {
        this.userTextImageHeight = userTextImageHeight;
    }

    public final float getUserTextImageSize() {
        return this.userTextImageSize;
    }

    public final void setUserTextImageSize(float userTextImageSize) {
        this.userTextImageSize = userTextImageSize;
    }

    /**
     * Returns the value Gson read from "user_text_image", or null if the JSON had none.
     */
    public final String getUserTextImageUrl() {
        return this.userTextImageUrl;
    }

    public final void setUserTextImageUrl(String userTextImageUrl) {
        this.userTextImageUrl = userTextImageUrl;
    }

    public final int getUserTextImageY() {
        return this.userTextImageY;
    }

    public final void setUserTextImageY(int userTextImageY) {
        this.userTextImageY = userTextImageY;
    }

    public final int getUserTextImageX() {
        return this.userTextImageX;
    }

    public final void setUserTextImageX(int userTextImageX) {
        this.userTextImageX = userTextImageX;
    }

    public final String getSenderName() {
        return this.senderName;
    }

    public final void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public final String getSenderPostCode() {
        return this.senderPostCode;
    }

    public final void setSenderPostCode(String senderPostCode) {
        this.senderPostCode = senderPostCode;
    }

    public final String getSenderAddress() {
        return this.senderAddress;
    }

    public final void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public final String getSenderTelno() {
        return this.senderTelno;
    }

    public final void setSenderTelno(String senderTelno) {
        this.senderTelno = senderTelno;
    }

    /**
     * Depends only on the URL: with a null URL the sender image reads as absent even when its
     * size, angle or position fields are nonzero.
     */
    public final boolean isSenderImage() {
        return this.senderImageUrl != null;
    }

    public final float getSenderImageSize() {
        return this.senderImageSize;
    }

    public final void setSenderImageSize(float senderImageSize) {
        this.senderImageSize = senderImageSize;
    }

    public final float getSenderImageAngle() {
        return this.senderImageAngle;
    }

    public final void setSenderImageAngle(float senderImageAngle) {
        this.senderImageAngle = senderImageAngle;
    }

    public final String getSenderImageUrl() {
        return this.senderImageUrl;
    }

    public final void setSenderImageUrl(String senderImageUrl) {
        this.senderImageUrl = senderImageUrl;
    }

    public final int getSenderTextDirection() {
        return this.senderTextDirection;
    }

    public final void setSenderTextDirection(int senderTextDirection) {
        this.senderTextDirection = senderTextDirection;
    }

    public final int getSenderTextColor() {
        return this.senderTextColor;
    }

    public final void setSenderTextColor(int senderTextColor) {
        this.senderTextColor = senderTextColor;
    }

    public final int getSenderTextFont() {
        return this.senderTextFont;
    }

    public final void setSenderTextFont(int senderTextFont) {
        this.senderTextFont = senderTextFont;
    }

    public final int getSenderTextAlign() {
        return this.senderTextAlign;
    }

    public final void setSenderTextAlign(int senderTextAlign) {
        this.senderTextAlign = senderTextAlign;
    }

    /**
     * Sender image coordinates are whole numbers, unlike the float coordinates used for stamps and
     * hand prints.
     */
    public final int getSenderImageX() {
        return this.senderImageX;
    }

    public final void setSenderImageX(int senderImageX) {
        this.senderImageX = senderImageX;
    }

    public final int getSenderImageY() {
        return this.senderImageY;
    }

    public final void setSenderImageY(int senderImageY) {
        this.senderImageY = senderImageY;
    }

    public final int getSenderImageWidth() {
        return this.senderImageWidth;
    }

    public final void setSenderImageWidth(int senderImageWidth) {
        this.senderImageWidth = senderImageWidth;
    }

    public final int getSenderImageHeight() {
        return this.senderImageHeight;
    }

    public final void setSenderImageHeight(int senderImageHeight) {
        this.senderImageHeight = senderImageHeight;
    }

    /**
     * 0 when the JSON gives no font value, the same as an explicit 0.
     */
    public final int getUserFont() {
        return this.userFont;
    }

    public final void setUserFont(int userFont) {
        this.userFont = userFont;
    }

    public final float getUserTextAngle() {
        return this.userTextAngle;
    }

    public final void setUserTextAngle(float userTextAngle) {
        this.userTextAngle = userTextAngle;
    }

    public final int getUserTextDirection() {
        return this.userTextDirection;
    }

    public final void setUserTextDirection(int userTextDirection) {
        this.userTextDirection = userTextDirection;
    }

    public final int getUserTextColor() {
        return this.userTextColor;
    }

    public final void setUserTextColor(int userTextColor) {
        this.userTextColor = userTextColor;
    }

    public final float getUserTextSize() {
        return this.userTextSize;
    }

    public final void setUserTextSize(float userTextSize) {
        this.userTextSize = userTextSize;
    }

    /**
     * An int code read as stored; it is 0 when the JSON has no value.
     */
    public final int getUserTextPosition() {
        return this.userTextPosition;
    }

    public final void setUserTextPosition(int userTextPosition) {
        this.userTextPosition = userTextPosition;
    }
}
