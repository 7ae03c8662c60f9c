/*
 * Reads template rows from Android SQLite for three lookups: by category and subcategory, the
 * user's favorites, and a filtered search driven by SearchQuery. Each lookup fills a QueryBuilder
 * with clauses and their ? arguments in the same order, and adds display_flag=1 and
 * quicksearch_flag=0. It then fixes a sort order before reading the cursor. readEntity maps
 * columns by position, so the column list from getColumns must keep the order it reads.
 */
package jp.veltevo.nengacore.orm;

import app.content.TemplateRecord;
import app.content.TemplateSubcategory;
import app.content.TemplateSubcategoryDao;

import app.storage.EntityRepository;
import app.storage.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TemplateDao extends EntityRepository<TemplateRecord> {

    /**
     * Search filters with sentinel values: orientation filters only at 1 or 2, messageVolume only
     * at 0 or 1, and a null or empty list applies no filter, so the reset methods clear a filter
     * by writing such a value.
     */
    public static class SearchQuery implements Serializable {
        
        private ArrayList<Integer> photoframes;
        private int orientation;
        private int messageVolume;
        private ArrayList<Integer> tasteIds;
        
        public SearchQuery(ArrayList<Integer> photoframes, int orientation, int messageVolume, ArrayList<Integer> tasteIds) {
            this.photoframes = photoframes;
            this.orientation = orientation;
            this.messageVolume = messageVolume;
            this.tasteIds = tasteIds;
        }
        
        /**
         * Copies both lists into new ArrayLists so edits to the copy's lists leave the source
         * unchanged; a source with a null list makes this throw NullPointerException.
         */
        public SearchQuery(SearchQuery searchQuery) {
            this.photoframes = new ArrayList<>(searchQuery.getPhotoframes());
            this.orientation = searchQuery.getOrientation();
            this.messageVolume = searchQuery.getMessageVolume();
            this.tasteIds = new ArrayList<>(searchQuery.getTasteIds());
        }
        
        public int getMessageVolume() {
            return messageVolume;
        }
        
        public int getOrientation() {
            return orientation;
        }
        
        /**
         * Returns the stored list itself, so changes by the caller alter this query.
         */
        public ArrayList<Integer> getPhotoframes() {
            return photoframes;
        }
        
        public ArrayList<Integer> getTasteIds() {
            return tasteIds;
        }
        
        /**
         * -1 is neither 0 nor 1, so buildQuery then skips the message volume clause.
         */
        public void resetMessageVolume() {
            messageVolume = -1;
        }
        
        public void resetOrientation() {
            orientation = 0;
        }
        
        /**
         * Assigns a fresh empty list, so any holder of the old list keeps its contents.
         */
        public void resetPhotoframes() {
            photoframes = new ArrayList<>();
        }
        
        public void resetTasteIds() {
            tasteIds = new ArrayList<>();
        }
        
        public void setMessageVolume(int messageVolume) {
            this.messageVolume = messageVolume;
        }
        
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
        
        public void setPhotoframes(ArrayList<Integer> photoframes) {
            this.photoframes = photoframes;
        }
        
        public void setTasteIds(ArrayList<Integer> tasteIds) {
            this.tasteIds = tasteIds;
        }
        
    }
    
    /**
     * Each clause is added together with its arguments, because arguments bind to ? marks in
     * order. Example: photoframes [1, 2], orientation 2, messageVolume -1, tasteIds [5] gives
     * photoframe_count in (?, ?), orientation=?, id in (select distinct template_id from
     * taste_template where taste_id in (?)), display_flag=?, quicksearch_flag=? with arguments 1,
     * 2, 2, 5, 1, 0.
     */
    private QueryBuilder buildQuery(SearchQuery searchQuery) {
        QueryBuilder q = new QueryBuilder();
        List<Integer> photoframes = searchQuery.getPhotoframes();
        int orientation = searchQuery.getOrientation();
        int messageVolume = searchQuery.getMessageVolume();
        List<Integer> tasteIds = searchQuery.getTasteIds();
        
        if ((photoframes != null) && (photoframes.size() > 0)) {
            q.andWhere("photoframe_count in (" + placeholders(photoframes.size()) + ")");
            for (Integer photoframe : photoframes) {
                q.addArg(photoframe);
            }
        }
        if ((orientation == 1) || (orientation == 2)) {
            q.andWhere("orientation=?");
            q.addArg(orientation);
        }
        if ((messageVolume == 0) || (messageVolume == 1)) {
            q.andWhere("message_volume=?");
            q.addArg(messageVolume);
        }
        // Keeps templates linked to any of the listed tastes; distinct drops repeats when one
        // template has several of them.
        if ((tasteIds != null) && (tasteIds.size() > 0)) {
            String subquery = String.format("select distinct %s from %s where %s in (" + placeholders(tasteIds.size()) + ")",
                "template_id", "taste_template", "taste_id");
            q.andWhere("id in (" + subquery + ")");
            for (Integer id : tasteIds) {
                q.addArg(id.intValue());
            }
        }
        
        // Added whatever the filters, so hidden and quicksearch templates never show up in a
        // search.
        q.andWhere("display_flag=?");
        q.addArg(1);
        q.andWhere("quicksearch_flag=?");
        q.addArg(0);
        
        return q;
    }
    
    /**
     * Builds n comma-separated ? marks: 3 gives "?, ?, ?", and 0 or less gives an empty string.
     */
    private String placeholders(int n) {
        StringBuilder builder = new StringBuilder();
        
        for (int index = 0; index < n; ++index) {
            if (index != 0) {
                builder.append(", ");
            }
            builder.append('?');
        }
        
        return builder.toString();
    }
    
    @Override
    public String[] getColumns() {
        return TemplateRecord.columns;
    }
    
    @Override
    public String[] getPrimaryKeys() {
        return TemplateRecord.idColumns;
    }
    
    @Override
    public String getTableName() {
        return "template";
    }
    
    @Override
    protected TemplateRecord readEntity(Cursor cursor) {
        // Reads columns 0 to 13 by position, so this order must match TemplateRecord.columns;
        // photoframe is true only when the stored int is exactly 1.
        int index = 0;
        TemplateRecord record = new TemplateRecord();
        
        record.assignId(cursor.getLong(index++));
        record.setApiCategoryId(cursor.getInt(index++));
        record.setOrientation(cursor.getInt(index++));
        record.setPhotoframe(cursor.getInt(index++) == 1);
        record.setRemarks(cursor.getString(index++));
        record.setThumbnailUrl(cursor.getString(index++));
        record.setThumbnailBgColor(cursor.getInt(index++));
        record.setRankOrder(cursor.getInt(index++));
        record.setDisplayFlag(cursor.getInt(index++));
        record.setQuicksearchFlag(cursor.getInt(index++));
        record.setPhotoframeCount(cursor.getInt(index++));
        record.setTemplateGroupId(cursor.getLong(index++));
        record.setMessageVolume(cursor.getInt(index++));
        record.setRecommendOrder(cursor.getInt(index++));
        
        return record;
    }
    
    /**
     * An apiCategoryId of 0 adds no category clause. The category's preferred subcategory decides
     * the shape: with none, or when it is the one asked for, only the template table is read.
     * Otherwise the rows are joined to subcategory_template, limited to the asked subcategory, and
     * ordered by its sort_order after recommend_order.
     */
    public List<TemplateRecord> findByCategory(SQLiteDatabase db,
        int apiCategoryId, int apiSubcategoryId, boolean masterOnly) {
        
        String tables = "template";
        QueryBuilder q = new QueryBuilder();
        String orderBy;
        
        if (apiCategoryId != 0) {
            q.andWhere("api_category_id=?");
            q.addArg(apiCategoryId);
        }
        TemplateSubcategory preferred =
            new TemplateSubcategoryDao().findByCategory(db, apiCategoryId);
        // Example: preferred subcategory 10 and a request for 10 takes this branch with no
        // subcategory clause; a request for 12 takes the join branch.
        if ((preferred == null) || (apiSubcategoryId == preferred.getApiSubcategoryId())) {
            orderBy = String.format("%s.%s desc, %s.%s, %s.%s",
                "template", "recommend_order",
                "template", "rank_order",
                "template", "id"
            );
        }
        else {
            // Positional arguments yield "template join subcategory_template on
            // (template.id=subcategory_template.template_id)".
            tables = String.format("%1$s join %3$s on (%1$s.%2$s=%3$s.%4$s)",
                "template", "id",
                "subcategory_template",
                "template_id");
            // The subcategory clause and the id-in subquery each take their own ? mark, so
            // apiSubcategoryId is added to the arguments twice, in clause order.
            q.andWhere("api_subcategory_id=?");
            q.addArg(apiSubcategoryId);
            
            String subquery = String.format("select %s from %s where %s=?",
                "template_id", "subcategory_template",
                "api_subcategory_id");
            q.andWhere("id in (" + subquery + ")");
            q.addArg(apiSubcategoryId);
            
            orderBy = String.format("%s.%s desc, %s.%s, %s.%s, %s.%s",
                "template", "recommend_order",
                "subcategory_template", "sort_order",
                "template", "rank_order",
                "template", "id"
            );
        }
        if (masterOnly) {
            // Keeps only rows whose id equals their template_group_id.
            q.andWhere("id=template_group_id");
        }
        q.andWhere("display_flag=?");
        q.addArg(1);
        q.andWhere("quicksearch_flag=?");
        q.addArg(0);
        
        // tables is either the bare table name or the join expression built above; the cursor is
        // closed once readList has built the list.
        Cursor cursor = db.query(tables, getColumns(),
            q.getWhere(), q.getArgs(), null, null, orderBy, null);
        List<TemplateRecord> records = readList(cursor);
        cursor.close();
        
        return records;
    }
    
    /**
     * Lists non-deleted favorites, newest create_date first with ties broken by template id
     * descending. Both tables are listed in FROM and matched on template.id, so each column gets
     * the template. prefix to pick the template table's values.
     */
    public List<TemplateRecord> findFavorites(SQLiteDatabase db) {
        // Query with columns which are qualified with table names.
        String[] columns = getColumns();
        String[] qualifiedColumns = new String[columns.length];
        
        for (int index = 0; index < columns.length; ++index) {
            qualifiedColumns[index] =
                "template." + columns[index];
        }
        QueryBuilder q = new QueryBuilder();
        q.andWhere(String.format("%s.%s=%s.%s",
            "template", "id",
            "favorite_template", "template_id"));
        q.andWhere("favorite_template.deleted=?");
        q.addArg(0);
        q.andWhere("template.display_flag=?");
        q.addArg(1);
        q.andWhere("template.quicksearch_flag=?");
        q.addArg(0);
        String orderBy = String.format("%s.%s desc, %s.%s desc",
            "favorite_template", "create_date",
            "template", "id");
        Cursor cursor = db.query("template, favorite_template",
            qualifiedColumns, q.getWhere(), q.getArgs(), null, null, orderBy, null);
        List<TemplateRecord> records = readList(cursor);
        cursor.close();
        
        return records;
    }
    
    /**
     * Applies the filters from buildQuery, sorts like the plain category listing, and hands off to
     * the inherited query method.
     */
    public List<TemplateRecord> search(SQLiteDatabase db, SearchQuery searchQuery) {
        QueryBuilder q = buildQuery(searchQuery);
        String orderBy = String.format("%s.%s desc, %s.%s, %s.%s",
            "template", "recommend_order",
            "template", "rank_order",
            "template", "id"
        );
        return query(db, q.getWhere(), q.getArgs(), null, null, orderBy, null);
    }
    
}
