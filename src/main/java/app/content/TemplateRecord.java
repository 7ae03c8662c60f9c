/*
 * Represents one row of the template table and reads or syncs the rows linked to it by template
 * id. The read methods fetch group members, paper types and two kinds of link rows.
 * saveColorOptions and saveColorIds make the SubcategoryTemplate and TasteTemplate link rows match
 * a given map or list: they read the current rows, save the wanted ones and delete the rest. id is
 * written as an ordinary column and setId ignores its argument, so id is set only through assignId
 * and must be set before any linked query or save.
 */
package app.content;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;
import app.storage.SimpleEntity;
import jp.veltevo.nengacore.orm.TemplateDao;

public class TemplateRecord extends SimpleEntity {
    /**
     * toContentValues writes all fourteen of these columns, id included.
     */
    public static final String[] columns = new String[]{
            "id", // template.id
            "api_category_id", // template.api_category_id
            "orientation", // template.orientation
            "photoframe", // template.photoframe
            "remarks", // template.remarks
            "thumbnail_url", // template.thumbnail_url
            "thumbnail_bg_color", // template.thumbnail_bg_color
            "rank_order",         // template.rank_order
            "display_flag",       // template.display_flag
            "quicksearch_flag",   // template.quicksearch_flag
            "photoframe_count",   // template.photoframe_count
            "template_group_id",  // template.template_group_id
            "message_volume",     // template.message_volume
            "recommend_order",    // template.recommend_order
    };
    public static final String[] idColumns = new String[]{"id"};

    private long id;
    private int apiCategoryId;
    /**
     * TemplateDetail.buildTemplate reads this value; 2 selects the wide canvas there.
     */
    private int orientation;
    /**
     * Stored as 1 or 0. In buildTemplate it decides whether image placeholders are added.
     */
    private boolean photoframe;
    private String remarks;
    private String thumbnailUrl;
    private int thumbnailBgColor;
    private int rankOrder;
    private int displayFlag;
    private int quicksearchFlag;
    private int photoframeCount;
    /**
     * -1 means the template belongs to no group.
     */
    private long templateGroupId;
    private int messageVolume;
    private int recommendOrder;

    public int getApiCategoryId() {
        return apiCategoryId;
    }

    /**
     * 同一テンプレートグループのテンプレート一覧を取得する。
     * exceptSelfがtrueの場合は自分を除く。
     */
    public List getGroupTemplates(SQLiteDatabase db, boolean exceptSelf) {
        // With no group, an empty list is returned without touching the database.
        if (getTemplateGroupId() == -1L) {
            return new ArrayList();
        }

        // For group id 7 with exceptSelf true, the conditions are template_group_id=7 and id not
        // equal to this id, ordered by photoframe_count; with exceptSelf false, this template is
        // part of the result.
        EntityRepository dao = new TemplateDao();
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_group_id=?");
        builder.addArg(getTemplateGroupId());
        if (exceptSelf) {
            builder.andWhere("id!=?");
            builder.addArg(getId());
        }
        return dao.query(db, builder.getWhere(), builder.getArgs(), null, null, "photoframe_count", null);
    }

    public long getId() {
        return id;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPhotoframeCount() {
        return photoframeCount;
    }

    public int getQuicksearchFlag() {
        return quicksearchFlag;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * テンプレートに紐づくSubcategoryTemplateの一覧をDBから取得する
     */
    public List getColorOptions(SQLiteDatabase db) {
        // Returns the SubcategoryTemplate rows for this template id, in no set order;
        // saveColorOptions uses this list as the current state.
        EntityRepository dao = new SubcategoryTemplateDao();
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_id=?");
        builder.addArg(getId());
        return dao.findAll(db, builder.getWhere(), builder.getArgs());
    }

    /**
     * テンプレートに紐づくTasteTemplateの一覧をDBから取得する。
     */
    public List getColorIds(SQLiteDatabase db) {
        // Returns the TasteTemplate rows for this template id; saveColorIds compares them against
        // the wanted list by taste id.
        EntityRepository dao = new TasteTemplateDao();
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_id=?");
        builder.addArg(getId());
        return dao.findAll(db, builder.getWhere(), builder.getArgs());
    }

    public long getTemplateGroupId() {
        return templateGroupId;
    }

    /**
     * 用紙タイプのリストを取得する
     */
    public List getPaperTypes(SQLiteDatabase db) {
        // All paper type rows of this template, ordered by paper_type.
        EntityRepository dao = new TemplatePaperTypeDao();
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_id=?");
        builder.addArg(getId());
        return dao.query(db, builder.getWhere(), builder.getArgs(), null, null, "paper_type", null);
    }

    /**
     * 指定された用紙タイプに紐づくテンプレート用紙タイプを返す
     */
    public TemplatePaperType getPaperType(SQLiteDatabase db, int paperType) {
        // The two conditions cover both key columns of TemplatePaperType, so they name one row.
        EntityRepository dao = new TemplatePaperTypeDao();
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("template_id=?");
        builder.addArg(getId());
        builder.andWhere("paper_type=?");
        builder.addArg(paperType);
        return (TemplatePaperType) dao.findOne(db, builder.getWhere(), builder.getArgs());
    }

    public int getThumbnailBgColor() {
        return thumbnailBgColor;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isPhotoframe() {
        return photoframe;
    }

    /**
     * サブカテゴリーIDと並び順のMapでSubcategoryTemplateを登録し、Mapに無いものは削除する
     */
    public void saveColorOptions(SQLiteDatabase db, Map colorOptions) {
        // Current link rows are indexed by subcategory id. Each key of colorOptions either takes
        // its matching row or creates a new one, sets the sort order and saves; rows left in the
        // index afterwards are deleted. Example: existing subcategories 1, 2 and 3 with the map
        // {2=5, 4=1} save row 2 with sort order 5, insert row 4 with sort order 1, and delete rows
        // 1 and 3.
        List items = getColorOptions(db);

        Map index = new HashMap();
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            SubcategoryTemplate st = (SubcategoryTemplate) iterator.next();
            index.put(st.getApiSubcategoryId(), st);
        }

        for (Iterator iterator = colorOptions.keySet().iterator(); iterator.hasNext(); ) {
            // Given the casts, the map's keys and values must be Integer. An empty map deletes
            // every current row.
            int subcategoryId = ((Integer) iterator.next()).intValue();
            SubcategoryTemplate st;
            if (index.containsKey(subcategoryId)) {
                // Removing the match from the index marks it as kept, so the deletion loop below
                // skips it.
                st = (SubcategoryTemplate) index.remove(subcategoryId);
            } else {
                st = new SubcategoryTemplate();
                st.setApiSubcategoryId(subcategoryId);
                st.setTemplateId(getId());
            }
            st.setSortOrder(((Integer) colorOptions.get(subcategoryId)).intValue());
            // save runs for kept rows and new rows alike, so the sort order from the map reaches
            // both.
            st.save(db);
        }

        for (Iterator iterator = index.values().iterator(); iterator.hasNext(); ) {
            SubcategoryTemplate st = (SubcategoryTemplate) iterator.next();
            st.delete(db);
        }
    }

    /**
     * TasteTemplateを登録し、リストに無いものは削除する
     */
    public void saveColorIds(SQLiteDatabase db, List colorIds) {
        // Same sync as saveColorOptions but with no order value. Matching rows are left untouched,
        // missing ids are inserted at once, and rows whose id is not in the list are deleted.
        List items = getColorIds(db);

        Map index = new HashMap();
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            TasteTemplate tt = (TasteTemplate) iterator.next();
            index.put(Long.valueOf(tt.getTasteId()), tt);
        }

        for (Iterator iterator = colorIds.iterator(); iterator.hasNext(); ) {
            int colorId = ((Integer) iterator.next()).intValue();
            // The index keys are Long, so the lookup must box the id as a Long too; an Integer key
            // never equals a Long key in a HashMap.
            if (index.containsKey(Long.valueOf(colorId))) {
                // Because the id is taken out of the index here, a second copy of the same id in
                // colorIds finds no entry and inserts another row.
                index.remove(Long.valueOf(colorId));
            } else {
                TasteTemplate tt = new TasteTemplate();
                tt.setTasteId(colorId);
                tt.setTemplateId(getId());
                tt.save(db);
            }
        }

        // These are the rows whose taste id was not in colorIds; with an empty list, every current
        // row is deleted.
        for (Iterator iterator = index.values().iterator(); iterator.hasNext(); ) {
            TasteTemplate tt = (TasteTemplate) iterator.next();
            tt.delete(db);
        }
    }


    public void setApiCategoryId(int apiCategoryId) {
        this.apiCategoryId = apiCategoryId;
    }


    public void setDisplayFlag(int displayFlag) {
        this.displayFlag = displayFlag;
    }


    /**
     * This is the only setter that changes id, because setId keeps the current value.
     */
    public void assignId(long id) {
        this.id = id;
    }


    public void setMessageVolume(int messageVolume) {
        this.messageVolume = messageVolume;
    }


    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }


    public void setPhotoframe(boolean photoframe) {
        this.photoframe = photoframe;
    }

    public void setPhotoframeCount(int photoframeCount) {
        this.photoframeCount = photoframeCount;
    }


    public void setQuicksearchFlag(int quicksearchFlag) {
        this.quicksearchFlag = quicksearchFlag;
    }


    public void setRankOrder(int rankOrder) {
        this.rankOrder = rankOrder;
    }


    public void setRecommendOrder(int recommendOrder) {
        this.recommendOrder = recommendOrder;
    }


    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }


    public void setTemplateGroupId(long templateGroupId) {
        this.templateGroupId = templateGroupId;
    }

    @Override
    public String[] getNullableColumns() {
        return columns;
    }

    public void setThumbnailBgColor(int thumbnailBgColor) {
        this.thumbnailBgColor = thumbnailBgColor;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String[] getColumns() {
        return idColumns;
    }

    @Override
    public String[] getPrimaryKeys() {
        // The key value is the id as text, matching idColumns.
        return new String[]{Long.toString(id)};
    }

    @Override
    public String getTableName() {
        return "template";
    }

    @Override
    public void setId(long id) {
        // idは変更しない
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // id is written as a column value, unlike TemplateDetail, which leaves _id out.
        values.put("id", id);
        values.put("api_category_id", apiCategoryId);
        values.put("orientation", orientation);
        // The boolean is stored as the integer 1 or 0.
        values.put("photoframe", photoframe ? 1 : 0);
        values.put("remarks", remarks);
        values.put("thumbnail_url", thumbnailUrl);
        values.put("thumbnail_bg_color", thumbnailBgColor);
        values.put("rank_order", rankOrder);
        values.put("display_flag", displayFlag);
        values.put("quicksearch_flag", quicksearchFlag);
        values.put("photoframe_count", photoframeCount);
        values.put("template_group_id", templateGroupId);
        values.put("message_volume", messageVolume);
        values.put("recommend_order", recommendOrder);
        return values;
    }
}
