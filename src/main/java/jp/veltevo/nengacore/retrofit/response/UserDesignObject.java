package jp.veltevo.nengacore.retrofit.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public final class UserDesignObject {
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
     * messageId, width and height are boxed, so a missing value reads as null, which stays
     * distinct from 0.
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
    private Integer width;
    private String senderName;
    private int senderImageHeight;
    /**
     * This field is filled from the JSON key "user_text_image", not from its field name. Renaming
     * the field leaves the mapping intact, but changing the annotation does not.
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

    private final Integer parseIntegerValue(String integerString) {
        return !TextUtils.isEmpty(integerString) ? integerOrNull(integerString) : null;
    }

    private final Integer integerOrNull(String n) {
        Integer retNum = null;
        try {
            retNum = Integer.parseInt(n);
        } catch (NumberFormatException nfe) {
            // not a number: result stays null
        }
        return retNum;
    }

    /**
     * Gson can build instances through this no-argument constructor, so fields absent from the
     * JSON keep their Java defaults.
     */
    public UserDesignObject() {
    }

    public final Integer getHeight() {
        return this.height;
    }

    public final void setHeight(Integer num) {
        this.height = num;
    }

    public final Integer getMessageId() {
        return this.messageId;
    }

    public final void setMessageId(Integer num) {
        this.messageId = num;
    }

    public final Integer getWidth() {
        return this.width;
    }

    public final void setWidth(Integer num) {
        this.width = num;
    }

    /** A hand print's size is sent under the plain keys "width" and "height". */
    public final Integer getUserHandprintWidth() {
        return this.width;
    }

    public final Integer getUserHandprintHeight() {
        return this.height;
    }

    public final Integer getMessageWidth() {
        return this.messageWidth;
    }

    public final Integer getMessageHeight() {
        return this.messageHeight;
    }

    public final float getStampX() {
        return this.stampX;
    }

    public final void setStampX(float f) {
        this.stampX = f;
    }

    public final float getStampY() {
        return this.stampY;
    }

    public final void setStampY(float f) {
        this.stampY = f;
    }

    public final float getStampSize() {
        return this.stampSize;
    }

    public final void setStampSize(float f) {
        this.stampSize = f;
    }

    public final float getStampAngle() {
        return this.stampAngle;
    }

    public final void setStampAngle(float f) {
        this.stampAngle = f;
    }

    public final int getStampId() {
        return this.stampId;
    }

    public final void setStampId(int i) {
        this.stampId = i;
    }

    public final String getStampUrl() {
        return this.stampUrl;
    }

    public final void setStampUrl(String str) {
        this.stampUrl = str;
    }

    public final String getStampThumbUrl() {
        return this.stampThumbUrl;
    }

    public final void setStampThumbUrl(String str) {
        this.stampThumbUrl = str;
    }

    /**
     * Only stampId decides this; the stamp URL and position are not consulted. With stampId 0,
     * which is also its value when absent, the stamp counts as not embedded even if stampUrl is
     * set.
     */
    public final boolean isEmbedStamp() {
        return this.stampId != 0;
    }

    public final long getUserStampId() {
        return this.userStampId;
    }

    public final void setUserStampId(long j) {
        this.userStampId = j;
    }

    public final float getUserStampX() {
        return this.userStampX;
    }

    public final void setUserStampX(float f) {
        this.userStampX = f;
    }

    public final float getUserStampY() {
        return this.userStampY;
    }

    public final void setUserStampY(float f) {
        this.userStampY = f;
    }

    public final float getUserStampAngle() {
        return this.userStampAngle;
    }

    public final void setUserStampAngle(float f) {
        this.userStampAngle = f;
    }

    public final float getUserStampSize() {
        return this.userStampSize;
    }

    public final void setUserStampSize(float f) {
        this.userStampSize = f;
    }

    public final String getUserStampUrl() {
        return this.userStampUrl;
    }

    public final void setUserStampUrl(String str) {
        this.userStampUrl = str;
    }

    public final String getUserStampThumbUrl() {
        return this.userStampThumbUrl;
    }

    public final void setUserStampThumbUrl(String str) {
        this.userStampThumbUrl = str;
    }

    /**
     * This depends only on userStampId, a long. A value of 0, including when the field is absent,
     * means no photo stamp.
     */
    public final boolean isEmbedPhotoStamp() {
        return this.userStampId != 0;
    }

    public final long getUserHandprintId() {
        return this.userHandprintId;
    }

    public final void setUserHandprintId(long j) {
        this.userHandprintId = j;
    }

    public final float getUserHandprintX() {
        return this.userHandprintX;
    }

    public final void setUserHandprintX(float f) {
        this.userHandprintX = f;
    }

    public final float getUserHandprintY() {
        return this.userHandprintY;
    }

    public final void setUserHandprintY(float f) {
        this.userHandprintY = f;
    }

    public final float getUserHandprintAngle() {
        return this.userHandprintAngle;
    }

    public final void setUserHandprintAngle(float f) {
        this.userHandprintAngle = f;
    }

    public final float getUserHandprintSize() {
        return this.userHandprintSize;
    }

    public final void setUserHandprintSize(float f) {
        this.userHandprintSize = f;
    }

    public final String getUserHandprintUrl() {
        return this.userHandprintUrl;
    }

    public final void setUserHandprintUrl(String str) {
        this.userHandprintUrl = str;
    }

    public final String getUserHandprintThumbUrl() {
        return this.userHandprintThumbUrl;
    }

    public final void setUserHandprintThumbUrl(String str) {
        this.userHandprintThumbUrl = str;
    }

    /**
     * This depends only on userHandprintId. A value of 0, including when the field is absent,
     * means no handprint.
     */
    public final boolean isEmbedHandPrint() {
        return this.userHandprintId != 0;
    }

    public final String getUserTextWord() {
        return this.userTextWord;
    }

    public final void setUserTextWord(String str) {
        this.userTextWord = str;
    }

    /**
     * This tests for null only. An empty string "" still counts as a text area.
     */
    public final boolean isTextArea() {
        return this.userTextWord != null;
    }

    public final float getUserTextImageAngle() {
        return this.userTextImageAngle;
    }

    public final void setUserTextImageAngle(float f) {
        this.userTextImageAngle = f;
    }

    public final int getUserTextImageWidth() {
        return this.userTextImageWidth;
    }

    public final void setUserTextImageWidth(int i) {
        this.userTextImageWidth = i;
    }

    public final int getUserTextImageHeight() {
        return this.userTextImageHeight;
    }

    public final void setUserTextImageHeight(int i) {
        this.userTextImageHeight = i;
    }

    public final float getUserTextImageSize() {
        return this.userTextImageSize;
    }

    public final void setUserTextImageSize(float f) {
        this.userTextImageSize = f;
    }

    public final String getUserTextImageUrl() {
        return this.userTextImageUrl;
    }

    public final void setUserTextImageUrl(String str) {
        this.userTextImageUrl = str;
    }

    public final int getUserTextImageY() {
        return this.userTextImageY;
    }

    public final void setUserTextImageY(int i) {
        this.userTextImageY = i;
    }

    public final int getUserTextImageX() {
        return this.userTextImageX;
    }

    public final void setUserTextImageX(int i) {
        this.userTextImageX = i;
    }

    public final String getSenderName() {
        return this.senderName;
    }

    public final void setSenderName(String str) {
        this.senderName = str;
    }

    public final String getSenderPostCode() {
        return this.senderPostCode;
    }

    public final void setSenderPostCode(String str) {
        this.senderPostCode = str;
    }

    public final String getSenderAddress() {
        return this.senderAddress;
    }

    public final void setSenderAddress(String str) {
        this.senderAddress = str;
    }

    public final String getSenderTelno() {
        return this.senderTelno;
    }

    public final void setSenderTelno(String str) {
        this.senderTelno = str;
    }

    /**
     * This tests for null only. An empty senderImageUrl "" still counts as a sender image.
     */
    public final boolean isSenderImage() {
        return this.senderImageUrl != null;
    }

    public final float getSenderImageSize() {
        return this.senderImageSize;
    }

    public final void setSenderImageSize(float f) {
        this.senderImageSize = f;
    }

    public final float getSenderImageAngle() {
        return this.senderImageAngle;
    }

    public final void setSenderImageAngle(float f) {
        this.senderImageAngle = f;
    }

    public final String getSenderImageUrl() {
        return this.senderImageUrl;
    }

    public final void setSenderImageUrl(String str) {
        this.senderImageUrl = str;
    }

    public final int getSenderTextDirection() {
        return this.senderTextDirection;
    }

    public final void setSenderTextDirection(int i) {
        this.senderTextDirection = i;
    }

    public final int getSenderTextColor() {
        return this.senderTextColor;
    }

    public final void setSenderTextColor(int i) {
        this.senderTextColor = i;
    }

    public final int getSenderTextFont() {
        return this.senderTextFont;
    }

    public final void setSenderTextFont(int i) {
        this.senderTextFont = i;
    }

    public final int getSenderTextAlign() {
        return this.senderTextAlign;
    }

    public final void setSenderTextAlign(int i) {
        this.senderTextAlign = i;
    }

    public final int getSenderImageX() {
        return this.senderImageX;
    }

    public final void setSenderImageX(int i) {
        this.senderImageX = i;
    }

    public final int getSenderImageY() {
        return this.senderImageY;
    }

    public final void setSenderImageY(int i) {
        this.senderImageY = i;
    }

    public final int getSenderImageWidth() {
        return this.senderImageWidth;
    }

    public final void setSenderImageWidth(int i) {
        this.senderImageWidth = i;
    }

    public final int getSenderImageHeight() {
        return this.senderImageHeight;
    }

    public final void setSenderImageHeight(int i) {
        this.senderImageHeight = i;
    }

    public final int getUserFont() {
        return this.userFont;
    }

    public final void setUserFont(int i) {
        this.userFont = i;
    }

    public final float getUserTextAngle() {
        return this.userTextAngle;
    }

    public final void setUserTextAngle(float f) {
        this.userTextAngle = f;
    }

    public final int getUserTextDirection() {
        return this.userTextDirection;
    }

    public final void setUserTextDirection(int i) {
        this.userTextDirection = i;
    }

    public final int getUserTextColor() {
        return this.userTextColor;
    }

    public final void setUserTextColor(int i) {
        this.userTextColor = i;
    }

    public final float getUserTextSize() {
        return this.userTextSize;
    }

    public final void setUserTextSize(float f) {
        this.userTextSize = f;
    }

    public final int getUserTextPosition() {
        return this.userTextPosition;
    }

    public final void setUserTextPosition(int i) {
        this.userTextPosition = i;
    }
}
