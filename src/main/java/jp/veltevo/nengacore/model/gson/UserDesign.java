/*
 * Gson-mapped holder for one user design: its id, photo provider, template id, the design objects,
 * the paper and the photos. JSON keys come from the SerializedName annotations, except designId,
 * which has none, so Gson matches it on the field name itself. Fields that are absent from the
 * JSON keep Java defaults, 0 for the longs and null for the provider and the lists. Getters and
 * setters pass the stored references straight through, so lists handed out or set are shared with
 * the caller rather than copied.
 */
package jp.veltevo.nengacore.model.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.veltevo.nengacore.retrofit.response.UserDesignObject;
import jp.veltevo.nengacore.retrofit.response.UserDesignPaper;
import jp.veltevo.nengacore.retrofit.response.UserDesignPhoto;

public class UserDesign {

    /**
     * Maps to the JSON key "designId" because no SerializedName is given; stays 0 when the key is
     * missing.
     */
    private long designId;
    @SerializedName("photo_provider")
    private String photoProvider;
    @SerializedName("template_id")
    private long templateId;
    @SerializedName("user_design_objects")
    private List<UserDesignObject> userDesignObjects;
    @SerializedName("paper")
    private UserDesignPaper userDesignPaper;
    @SerializedName("photos")
    private List<UserDesignPhoto> userDesignPhotos;

    public long getDesignId() {
        return designId;
    }

    public String getPhotoProvider() {
        return photoProvider;
    }

    public long getTemplateId() {
        return templateId;
    }

    public List<UserDesignObject> getUserDesignObjects() {
        return userDesignObjects;
    }

    public UserDesignPaper getUserDesignPaper() {
        return userDesignPaper;
    }

    public List<UserDesignPhoto> getUserDesignPhotos() {
        return userDesignPhotos;
    }

    public void setDesignId(long designId) {
        this.designId = designId;
    }

    public void setPhotoProvider(String photoProvider) {
        this.photoProvider = photoProvider;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public void setUserDesignObjects(List<UserDesignObject> userDesignObjects) { this.userDesignObjects = userDesignObjects; }

    public void setUserDesignPaper(UserDesignPaper userDesignPaper) { this.userDesignPaper = userDesignPaper; }

    public void setUserDesignPhotos(List<UserDesignPhoto> userDesignPhotos) { this.userDesignPhotos = userDesignPhotos; }
}
