/*
 * Carries three long timestamps through plain getter/setter pairs, with no validation and nothing
 * derived.
 */
package jp.veltevo.nengacore.webapi;

/**
 * Plain holder of the server's three update times: categories, templates and stamps.
 */
public class SyncTimes {
    /**
     * Each time stays 0 until its setter runs, so an unset value cannot be told apart from a real
     * 0.
     */
    private long stampUpdated;
    private long categoryUpdated;
    private long templateUpdated;

    public long getStampUpdated() {
        return stampUpdated;
    }

    public long getCategoryUpdated() {
        return categoryUpdated;
    }

    public long getTemplateUpdated() {
        return templateUpdated;
    }

    public void setStampUpdated(long stampUpdated) {
        this.stampUpdated = stampUpdated;
    }

    public void setCategoryUpdated(long categoryUpdated) {
        this.categoryUpdated = categoryUpdated;
    }

    public void setTemplateUpdated(long templateUpdated) {
        this.templateUpdated = templateUpdated;
    }
}
