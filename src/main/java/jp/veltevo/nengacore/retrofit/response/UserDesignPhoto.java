/*
 * Holds one photo slot of a user design: its id, box position and size as ints, filter settings,
 * and the URLs of the placed image and the original image. The original image's angle, offsets and
 * scale arrive as JSON strings under "user_img_original_*" keys. The typed getters parse those
 * strings on each call and return null when a string is null, empty or not a number. The ...String
 * getters return the raw text.
 */
package jp.veltevo.nengacore.retrofit.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public final class UserDesignPhoto {
    private int photoId;
    private int photoWidth;
    /**
     * Int read from "is_filter_enable". isFilterEnable treats only 1 as on, so 2 or -1 read as
     * off.
     */
    @SerializedName("is_filter_enable")
    private int filterEnable;
    private int filterType;
    private int photoY;
    private int photoX;
    private int photoHeight;
    @SerializedName("user_img_original_angle")
    private String userImgOriginalAngleString;
    @SerializedName("user_img_original_x")
    private String userImgOriginalXString;
    @SerializedName("user_img_original_y")
    private String userImgOriginalYString;
    @SerializedName("user_img_original")
    private String userImgOriginalUrl;
    @SerializedName("user_img_original_size")
    private String userImgSizeOriginalString;
    @SerializedName("user_img")
    private String userImgUrl;

    /**
     * Null or empty input gives null; anything else goes to integerOrNull.
     */
    private final Integer parseIntegerValue(String integerString) {
        return !TextUtils.isEmpty(integerString) ? integerOrNull(integerString) : null;
    }

    /**
     * Integer.parseInt rejects decimals and surrounding spaces, so "12.0" or " 12" give null.
     */
    private final Integer integerOrNull(String n) {
        Integer retNum = null;
        try {
            retNum = Integer.parseInt(n);
        } catch (NumberFormatException nfe) {
            // not a number: result stays null
        }
        return retNum;
    }

    private final Float parseFloatValue(String floatString) {
        return !TextUtils.isEmpty(floatString) ? floatOrNull(floatString) : null;
    }

    /**
     * Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3" or "NaN". So "
     * 1.5 " gives 1.5f and "NaN" gives NaN rather than null.
     */
    private final Float floatOrNull(String n) {
        Float retNum = null;
        try {
            retNum = Float.parseFloat(n);
        } catch (NumberFormatException nfe) {
            // not a number: result stays null
        }
        return retNum;
    }

    public UserDesignPhoto() {
    }

    public final String getUserImgOriginalUrl() {
        return this.userImgOriginalUrl;
    }

    public final String getUserImgUrl() {
        return this.userImgUrl;
    }

    public final int getPhotoId() {
        return this.photoId;
    }

    public final void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public final int getFilterEnable() {
        return this.filterEnable;
    }

    public final void setFilterEnable(int filterEnable) {
        this.filterEnable = filterEnable;
    }

    public final boolean isFilterEnable() {
        return this.filterEnable == 1;
    }

    public final int getFilterType() {
        return this.filterType;
    }

    public final void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public final String getUserImgOriginalAngleString() {
        return this.userImgOriginalAngleString;
    }

    public final void setUserImgOriginalAngleString(String userImgOriginalAngleString) {
        this.userImgOriginalAngleString = userImgOriginalAngleString;
    }

    /**
     * Parsed anew on every call: after setUserImgOriginalAngleString("90.5") this returns 90.5f,
     * and after setting "" it returns null.
     */
    public final Float getUserImgOriginalAngle() {
        return parseFloatValue(this.userImgOriginalAngleString);
    }

    public final String getUserImgOriginalXString() {
        return this.userImgOriginalXString;
    }

    public final void setUserImgOriginalXString(String userImgOriginalXString) {
        this.userImgOriginalXString = userImgOriginalXString;
    }

    /**
     * Offsets parse as int, so "12" gives 12 but "12.0" gives null.
     */
    public final Integer getUserImgOriginalX() {
        return parseIntegerValue(this.userImgOriginalXString);
    }

    public final String getUserImgOriginalYString() {
        return this.userImgOriginalYString;
    }

    public final void setUserImgOriginalYString(String userImgOriginalYString) {
        this.userImgOriginalYString = userImgOriginalYString;
    }

    public final Integer getUserImgOriginalY() {
        return parseIntegerValue(this.userImgOriginalYString);
    }

    public final String getUserImgSizeOriginalString() {
        return this.userImgSizeOriginalString;
    }

    /**
     * Sets the field read from "user_img_original_size", which getUserImgSizeOriginalString and
     * getUserImgOriginalOriginalSize also read.
     */
    public final void setUserImgSizeString(String userImgSizeString) {
        this.userImgSizeOriginalString = userImgSizeString;
    }

    /**
     * Scale parsed as a float, so "0.75" gives 0.75f; null when the string is null, empty or
     * unparseable.
     */
    public final Float getUserImgOriginalOriginalSize() {
        return parseFloatValue(this.userImgSizeOriginalString);
    }

    public final int getPhotoY() {
        return this.photoY;
    }

    public final void setPhotoY(int photoY) {
        this.photoY = photoY;
    }

    public final int getPhotoX() {
        return this.photoX;
    }

    public final void setPhotoX(int photoX) {
        this.photoX = photoX;
    }

    public final int getPhotoWidth() {
        return this.photoWidth;
    }

    public final void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public final int getPhotoHeight() {
        return this.photoHeight;
    }

    public final void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    /**
     * Replaces the URL read from "user_img".
     */
    public final void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    /**
     * Replaces the URL read from "user_img_original".
     */
    public final void setUserImgOriginalUrl(String source) {
        this.userImgOriginalUrl = source;
    }
}
