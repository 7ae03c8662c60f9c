/*
 * Stores the id, hand print, centre, scale, rotation and visibility of one hand print placed on a
 * Document. Document.getBitmap reads the centre, scale and rotation to draw it, clipped to the
 * chosen area.
 */
package jp.veltevo.nengacore.model;

import java.io.Serializable;

/**
 * ドキュメントに配置された手形。
 *
 */
public class EmbedHandPrint implements DesignElement, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TAG = "EmbedHandPrint";

    private long mId;
    private HandPrint mHandPrint;
    /**
     * The centre is in template pixels; createEmbedHandPrint starts it at the template centre.
     */
    private int mCenterX;
    private int mCenterY;
    private float mScale = 1.0f;
    /**
     * Degrees, since Document passes it to Matrix.postRotate and Canvas.rotate.
     */
    private float mRotation = 0.0f;
    private boolean mVisible = true;

    public EmbedHandPrint() {}

    @Override
    public DesignElement duplicate(Document parent) {
        // The copy gets a fresh id from the parent's factory. Visibility is not copied, so the
        // copy keeps the default true. It is not yet in the parent's list.
        EmbedHandPrint newObj = parent.createEmbedHandPrint(getHandPrint());
        newObj.setCenterX(getCenterX());
        newObj.setCenterY(getCenterY());
        newObj.setScale(getScale());
        newObj.setRotation(getRotation());
        return newObj;
    }
    
    /**
     * 中心座標のX値を取得する。
     * @return 中心座標のX値
     */
    public int getCenterX() {
        return mCenterX;
    }

    /**
     * 中心座標のY値を取得する。
     * @return 中心座標のY値
     */
    public int getCenterY() {
        return mCenterY;
    }

    public HandPrint getHandPrint() {
        return mHandPrint;
    }
    
    @Override
    public long getId() {
        return mId;
    }

    public float getRotation() {
        return mRotation;
    }

    public float getScale() {
        return mScale;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setCenterX(int centerX) {
        mCenterX = centerX;
    }
    
    public void setCenterY(int centerY) {
        mCenterY = centerY;
    }
    
    public void setHandPrint(HandPrint handPrint) {
        mHandPrint = handPrint;
    }
    
    public void setId(long id) {
        mId = id;
    }
    
    public void setRotation(float rotation) {
        mRotation = rotation;
    }
    
    public void setScale(float scale) {
        mScale = scale;
    }
    
    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
