/*
 * Mirrors design content from the web API into the local SQLite database: template categories with
 * their subcategories, tastes, templates with their paper types and options, and stamp categories
 * with their stamps. It also fetches per-template layout details on demand. Each save method first
 * reads what is stored. Then, inside one transaction, it updates or inserts every record the
 * response lists and deletes stored ones the response left out, so a JSON error part way rolls
 * that step back. The sync methods choose which save steps to run by comparing server update times
 * with values in the "designData" preferences, record the new times and clear image caches.
 * getTemplate serves a stored TemplateDetail or builds one from the API, and saveTemplates deletes
 * every stored detail so they are rebuilt after a template update.
 */
package jp.veltevo.nengacore.webapi;

import config.TemplateDefaults;
import app.content.DefaultStampRecord;
import app.content.DefaultStampDao;
import app.content.ImagePlaceholderRecord;
import app.content.ImagePlaceholderDao;
import app.content.StampCategory;
import app.content.StampCategoryDao;
import app.content.StampDao;
import app.content.StampRow;
import app.content.TemplateCategory;
import app.content.TemplateCategoryDao;
import app.content.TemplateDetail;
import app.content.TemplateDetailDao;
import app.content.TemplatePaperType;
import app.content.TemplateRecord;
import app.content.TemplateSubcategory;
import app.content.TemplateTaste;
import app.content.TemplateTasteDao;
import app.content.TextPlaceholderRecord;
import app.content.TextPlaceholderDao;
import app.database.MainDatabaseHelper;
import app.storage.Entity;
import app.storage.EntityRepository;
import app.storage.QueryBuilder;
import app.util.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.veltevo.nengacore.orm.TemplateDao;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignDataLoader {
    /**
     * Used to open the shared MainDatabaseHelper, to read and write the "designData" preferences,
     * and to reach the image caches.
     */
    private final Context appContext;
    /**
     * Every network read in this class goes through this client, and refreshRecommendedTemplates
     * also asks its session whether a user is logged in.
     */
    private final ApiClient apiClient;

    public DesignDataLoader(final Context appContext, final ApiClient apiClient) {
        this.appContext = appContext;
        this.apiClient = apiClient;
    }

    /**
     * Returns the wall-clock millisecond time that the sync methods write on each run, or -1 if no
     * sync method has run yet.
     */
    public static long getLastChecked(final Context context) {
        return context.getSharedPreferences("designData", Context.MODE_PRIVATE).
                getLong("lastChecked", -1);
    }

    //region -- Stamps from API --
    @SneakyThrows
    private void saveStamps() {
        // Reconciles stamp categories and stamps with the stamp list response. Stored rows are
        // snapshotted first, rows the response names are updated or created, and whatever is left
        // in the snapshots is deleted at the end.
        final MainDatabaseHelper dbHelper = MainDatabaseHelper.getInstance(appContext);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final StampCategoryDao stampCategoryDao = new StampCategoryDao();
        final EntityRepository stampDao = new StampDao();

        // Construct map of existing stamp categories
        final List<StampCategory> existingCategories = stampCategoryDao.listAll(db);
        // Categories are keyed by their row id, which is also the API's stamp_category_id, because
        // new categories get that id through assignId.
        final Map<Long, StampCategory> existingCategoryMap = new HashMap<>();
        for (StampCategory category : existingCategories) {
            existingCategoryMap.put(category.getId(), category);
        }

        // Construct set of existing stamp IDs
        final EntityRepository.EntityCursor<StampRow> cursor = stampDao.queryCursor(db,
                null, null);
        // Only ids are kept here; full rows are loaded later with findById, and only for stamps
        // the response actually names.
        final Set<Long> existingStampIds = new HashSet<>();
        while (cursor.moveToNext()) {
            existingStampIds.add(cursor.readEntity().getId());
        }
        cursor.close();

        // Load stamps from API
        final JSONObject jResponse = apiClient.getObject(APIConstants.APIPath.STAMP_LIST);
        // optJSONArray returns null when the key is absent or is not an array. In that case no
        // category is visited, so the delete loops below remove every stored stamp and category.
        final JSONArray jCategories = jResponse.optJSONArray("stamp_categories");

        try {
            // The snapshots and the network read happen before the transaction begins. Only the
            // writes are rolled back if a required key is missing and getJSONObject, getInt or
            // getString throws.
            db.beginTransaction();

            // Gives categories a 1-based position in response order. For example, the third
            // category in the array gets sortOrder 3.
            int categoryOrder = 0;
            if (jCategories != null) {
                for (int i = 0; i < jCategories.length(); i++) {
                    final JSONObject jCategory = jCategories.getJSONObject(i);

                    // getInt widens into a long, so the value matches the Long keys of
                    // existingCategoryMap and can go to assignId.
                    final long categoryId = jCategory.getInt("stamp_category_id");
                    final String categoryName = jCategory.getString("stamp_category_name");

                    // Load category from db or new instance
                    StampCategory category = existingCategoryMap.remove(categoryId);
                    // Removing the category from the map marks it as still present, so the cleanup
                    // after the loop leaves it alone; a miss creates a row carrying the API id.
                    if (category == null) {
                        category = new StampCategory();
                        category.assignId(categoryId);
                    }
                    category.setCategoryName(categoryName);
                    // Pre-increment makes the first category 1, not 0.
                    category.setSortOrder(++categoryOrder);
                    category.save(db);

                    // A category without a "stamps" key keeps its stamps only if they appear under
                    // another category. Otherwise they stay in existingStampIds and are deleted
                    // below.
                    if (jCategory.has("stamps")) {
                        JSONArray stamps = jCategory.getJSONArray("stamps");
                        // Tracks stamp ids already handled within this category only, so a
                        // repeated id in the same array is written once.
                        final Set<Long> stampIds = new HashSet<>();
                        for (int j = 0; j < stamps.length(); j++) {
                            final JSONObject jStamp2 = stamps.getJSONObject(j);
                            final long stampId = jStamp2.getInt("stamp_id");
                            // A duplicate is skipped but still uses up its index j. For stamps [5,
                            // 5, 8], stamp 8 gets sortOrder 3.
                            if (stampIds.contains(stampId)) continue;

                            // Load stamp from db or new instance
                            StampRow stamp = null;
                            // The set lookup avoids a database query for stamps that were not
                            // stored before the sync began.
                            if (existingStampIds.contains(stampId)) {
                                stamp = (StampRow) stampDao.findById(db, stampId);
                                // Removing the id protects it from the deletion pass. If the same
                                // id also appears under a later category, it is no longer in the
                                // set, so a new row object with that id is built and saved again
                                // with the later category.
                                existingStampIds.remove(stampId);
                            }
                            if (stamp == null) {
                                stamp = new StampRow();
                                stamp.assignId(stampId);
                            }
                            // A stamp is always reassigned to the category it is listed under in
                            // this response, which moves it if the server moved it.
                            stamp.setStampCategoryId(categoryId);

                            // An absent stamp_name is written as null, so a name stored by an
                            // earlier sync is cleared.
                            if (jStamp2.has("stamp_name")) {
                                stamp.setStampName(jStamp2.getString("stamp_name"));
                            } else {
                                stamp.setStampName(null);
                            }
                            stamp.setThumbnailUrl(jStamp2.getString("stamp_thumb_url"));
                            stamp.setStampUrl(jStamp2.getString("stamp_url"));
                            stamp.setWidth(jStamp2.getInt("width"));
                            stamp.setHeight(jStamp2.getInt("height"));
                            // display_flg is optional and defaults to 1; every other field read
                            // here is required and throws if missing.
                            stamp.setDisplayFlag(jStamp2.optInt("display_flg", 1));
                            // Sort order is the 1-based index within this category's array.
                            stamp.setSortOrder(j + 1);
                            stamp.save(db);

                            stampIds.add(stampId);
                        }
                        // The set is also recreated for the next category, so clearing it only
                        // drops references early.
                        stampIds.clear();
                    }
                }
            }

            // Delete stamps not present in API
            for (long stampId : existingStampIds) {
                // Ids left in the set were stored but not listed in the response. findById can
                // return null if the row is already gone, which the null check below handles.
                final Entity stamp = (StampRow) stampDao.findById(db, stampId);
                if (stamp != null) stamp.delete(db);
            }

            // Delete remaining categories not present in API
            for (StampCategory category : existingCategoryMap.values()) {
                // Categories still in the map were not listed in the response.
                category.delete(db);
            }

            // Without this call, endTransaction rolls back every write made above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    //endregion

    @SneakyThrows
    private void saveTastes() {
        // Tastes are fetched before the database is opened, so a failed request leaves the stored
        // tastes untouched.
        final JSONObject jResponse = apiClient.fetchObject(APIConstants.APIPath.TASTE_LIST);

        final MainDatabaseHelper dbHelper = MainDatabaseHelper.getInstance(appContext);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final TemplateTasteDao tasteDao = new TemplateTasteDao();

        // Construct map of existing tastes
        EntityRepository.EntityCursor<TemplateTaste> cursor = tasteDao.queryCursor(db, null,
                null);
        // Tastes are keyed by row id, which equals the API taste_id because new tastes get it
        // through assignId.
        final Map<Long, TemplateTaste> existingTastes = new HashMap<>();
        while (cursor.moveToNext()) {
            TemplateTaste taste = cursor.readEntity();
            existingTastes.put(taste.getId(), taste);
        }
        cursor.close();

        try {
            db.beginTransaction();

            // getJSONArray throws if "taste" is missing. Because this happens inside the
            // transaction, the finally block ends it without success and nothing changes.
            final JSONArray jTastes = jResponse.getJSONArray("taste");

            for (int i = 0; i < jTastes.length(); i++) {
                final JSONObject jTaste = jTastes.getJSONObject(i);
                final int tasteId = jTaste.getInt("taste_id");
                final String tasteName = jTaste.getString("name");

                // The cast is needed because the map's keys are Long. A boxed Integer key would
                // never equal a Long, so every taste would look new and every stored one would be
                // deleted.
                TemplateTaste taste = existingTastes.remove((long) tasteId);
                if (taste == null) {
                    taste = new TemplateTaste();
                    taste.assignId(tasteId);
                }
                taste.setTasteName(tasteName);
                taste.save(db);
            }

            // Delete remaining tastes in database that weren't received from API
            for (TemplateTaste taste : existingTastes.values()) {
                // Tastes not in the response are removed; nothing else in this method refers to
                // them.
                taste.delete(db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @SneakyThrows
    private void saveCategories() {
        // Loads the whole category tree (categories, each with a required "subcategory" array)
        // before opening the database.
        final JSONObject jResponse = apiClient.getObject(APIConstants.APIPath.CATEGORY_LIST);

        final MainDatabaseHelper dbHelper = MainDatabaseHelper.getInstance(appContext);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final TemplateCategoryDao categoryDao = new TemplateCategoryDao();

        // Construct map of existing categories
        final List<TemplateCategory> existingCategories = categoryDao.listAll(db);
        // Unlike stamps and tastes, categories are matched on the API category id, not on the row
        // id. New rows get their own id when saved.
        final Map<Integer, TemplateCategory> existingCategoryMap = new HashMap<>();
        for (TemplateCategory category : existingCategories) {
            existingCategoryMap.put(category.getApiCategoryId(), category);
        }

        try {
            db.beginTransaction();

            final JSONArray jCategories = jResponse.getJSONArray("category");

            for (int i = 0; i < jCategories.length(); i++) {
                final JSONObject jCategory = jCategories.getJSONObject(i);
                final int catId = jCategory.getInt("category_id");
                final String catName = jCategory.getString("category_name");

                // Load category from db or new instance.
                TemplateCategory category = existingCategoryMap.remove(catId);
                if (category == null) {
                    // No id is assigned, so a new category's row id comes from the save, and only
                    // apiCategoryId links it to the API.
                    category = new TemplateCategory();
                }
                category.setApiCategoryId(catId);
                category.setCategoryName(catName);
                // Order follows the response array, 1-based.
                category.setSortOrder(i + 1);
                category.save(db);

                // Subcategories are listed only after the category is saved, so a new category
                // starts with no stored children.
                final List<TemplateSubcategory> existingSubcategories = category.
                        listSubcategories(db);
                final Map<Integer, TemplateSubcategory> existingSubcatMap = new HashMap<>();
                for (TemplateSubcategory sub : existingSubcategories) {
                    existingSubcatMap.put(sub.getApiSubcategoryId(), sub);
                }

                // getJSONArray throws if "subcategory" is missing, which rolls back the whole
                // category sync.
                final JSONArray jSubcategories = jCategory.getJSONArray("subcategory");

                for (int j = 0; j < jSubcategories.length(); j++) {
                    final JSONObject jSubcategory = jSubcategories.getJSONObject(j);
                    final int subCatId = jSubcategory.getInt("subcategory_id");
                    final String subCatName = jSubcategory.getString("subcategory_name");

                    // Load subcategory from db or new instance
                    TemplateSubcategory subcategory = existingSubcatMap.remove(subCatId);
                    if (subcategory == null) {
                        subcategory = new TemplateSubcategory();
                    }
                    // Subcategories point to their parent through the API category id, not the
                    // parent's row id.
                    subcategory.setApiCategoryId(catId);
                    subcategory.setApiSubcategoryId(subCatId);
                    subcategory.setSubcategoryName(subCatName);
                    subcategory.setSortOrder(j + 1);
                    subcategory.save(db);
                }

                // Delete remaining subcategories in db that weren't in API
                for (TemplateSubcategory sub : existingSubcatMap.values()) {
                    // Removes subcategories of this category that the response no longer lists.
                    // Subcategories of categories dropped from the response are not listed here.
                    sub.delete(db);
                }
            }

            // Delete remaining categories in db that weren't in API
            for (TemplateCategory category : existingCategoryMap.values()) {
                // Only categories the response omitted remain in the map at this point.
                category.delete(db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @SneakyThrows
    private void saveTemplates() {
        // Reconciles stored templates with one full template list request, then drops every cached
        // TemplateDetail so getTemplate rebuilds them.
        final MainDatabaseHelper dbHelper = MainDatabaseHelper.getInstance(appContext);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final EntityRepository templateDao = new TemplateDao();

        // Build set of existing template IDs.
        final EntityRepository.EntityCursor<? extends TemplateRecord> cursor =
                templateDao.queryCursor(db,
                null, null);
        // Snapshot of stored template ids, taken before the request so rows inserted by this run
        // are never treated as leftovers.
        final Set<Long> existingTemplates = new HashSet<>();
        while (cursor.moveToNext()) {
            TemplateRecord template = cursor.readEntity();
            existingTemplates.add(template.getId());
        }
        cursor.close();

        final Map<String, String> params = new HashMap<>();
        params.put("mode", "1");
        // All templates are requested in a single page of up to 10000 starting at offset 0. Any
        // beyond that limit would not be listed and would be deleted by the cleanup below.
        params.put("limit", Integer.toString(10000));
        params.put("offset", Integer.toString(0));

        final JSONObject jResponse = apiClient.getObjectWithParams(APIConstants.APIPath.
                TEMPLATE_LIST, params);
        final JSONArray jTemplates = jResponse.getJSONArray("template");

        try {
            // The request happens before the transaction begins, so only the database writes are
            // covered by it.
            db.beginTransaction();

            for (int i = 0; i < jTemplates.length(); i++) {
                final JSONObject jTemplate = jTemplates.getJSONObject(i);
                final long templateId = jTemplate.getLong("template_id");

                // Load template from db or new instance.
                TemplateRecord template = null;
                if (existingTemplates.contains(templateId)) {
                    // The cast relies on TemplateDao returning TemplateRecord instances; a null
                    // result falls through to creating a new record with the same id.
                    template = (TemplateRecord) templateDao.findById(db, templateId);
                    existingTemplates.remove(templateId);
                }
                if (template == null) {
                    template = new TemplateRecord();
                    template.assignId(templateId);
                }

                // Every template written here gets quicksearch flag 0, which makes it removable by
                // the cleanup below if it later disappears from the list.
                saveTemplate(db, jTemplate, template, 0);
            }

            // Delete remaining templates in db that weren't in API
            for (long templateId : existingTemplates) {
                TemplateRecord template = (TemplateRecord) templateDao.findById(db, templateId);
                // Templates with quicksearch flag 1 are kept even when the list omits them; all
                // other omitted templates are deleted.
                if (template != null && template.getQuicksearchFlag() != 1) {
                    template.delete(db);
                }
            }

            // Delete all TemplateDetails
            List<TemplateDetail> templateDetails = new TemplateDetailDao().
                    findAll(db, null, null);
            // Clearing every detail forces getTemplate to refetch layouts, because it returns a
            // stored detail whenever one exists.
            for (TemplateDetail td : templateDetails) {
                td.delete(db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //region -- Save Template --
    private void saveTemplate(final SQLiteDatabase db, final JSONObject jTemplate,
                              final TemplateRecord template, final int quicksearchFlag)
            throws JSONException {
        // Scratch variable reused for several optional integer fields below.
        int temp;

        // Ensure category_id isn't null.
        final int catId;
        // A missing category_id is logged and stored as 0 instead of throwing.
        if (jTemplate.has("category_id")) {
            temp = jTemplate.getInt("category_id");
            catId = temp;
        } else {
            catId = 0;
            Logger.warn("DesignDataLoader", "category_id is undefined.");
        }
        template.setApiCategoryId(catId);

        // thumb, flg_photoFrame and direction are required; a missing one throws JSONException and
        // rolls back the caller's transaction.
        final String thumbUrl = jTemplate.getString("thumb");
        template.setThumbnailUrl(thumbUrl);

        // Only the value 1 means a photo frame; 0 or any other number gives false.
        final boolean hasPhotoFrame = (jTemplate.getInt("flg_photoFrame") == 1 ?
                true : false);
        template.setPhotoframe(hasPhotoFrame);

        // Background color is only updated when the API supplies one.
        if (jTemplate.has("thumb_background_color")) {
            final String thumbnailBgColor = jTemplate.getString("thumb_background_color");
            // An empty value is ignored too, so the stored background color only changes when a
            // non-empty value arrives. For example, "FFFFFF" becomes the color int for #FFFFFF.
            if (!TextUtils.isEmpty(thumbnailBgColor)) {
                template.setThumbnailBgColor(parseColorHex(thumbnailBgColor));
            }
        }

        final String dirStr = jTemplate.getString("direction");
        // "LANDSCAPE" maps to 2, and anything else, including an unknown value, maps to 1.
        template.setOrientation(parseDirection(dirStr));

        // An absent remarks key clears any stored remarks.
        final String remarks = (jTemplate.has("remarks") ?
                jTemplate.getString("remarks") : null);
        template.setRemarks(remarks);

        // Optional fields fall back to fixed defaults: rank_order 9999, display_flg 0,
        // photo_frame_count 0, template_group_id -1, message_volume -1.
        temp = jTemplate.optInt("rank_order", 9999);
        template.setRankOrder(temp);

        temp = jTemplate.optInt("display_flg", 0);
        template.setDisplayFlag(temp);

        template.setQuicksearchFlag(quicksearchFlag);

        temp = jTemplate.optInt("photo_frame_count", 0);
        template.setPhotoframeCount(temp);

        final long tempL = jTemplate.optLong("template_group_id", -1);
        template.setTemplateGroupId(tempL);

        final int msgVolume = jTemplate.optInt("message_volume", -1);
        template.setMessageVolume(msgVolume);

        // Every saved template starts with recommend order 0; refreshRecommendedTemplates is what
        // sets it to 1 later.
        template.setRecommendOrder(0);

        template.save(db); // do before saving all children

        // Construct a map of the currently stored paper types.
        final List<TemplatePaperType> existingPaperTypes = template.getPaperTypes(db);
        // Paper types are matched by their type number within this template.
        final Map<Integer, TemplatePaperType> existingPaperMap = new HashMap<>();
        for (TemplatePaperType paper : existingPaperTypes) {
            existingPaperMap.put(paper.getPaperType(), paper);
        }

        // An absent "paper" array skips the loop, so all of this template's paper types are
        // deleted below.
        final JSONArray jPaperTypes = jTemplate.optJSONArray("paper");
        if (jPaperTypes != null) {
            for (int k = 0; k < jPaperTypes.length(); k++) {
                JSONObject jPaper = jPaperTypes.getJSONObject(k);
                int paperType = jPaper.getInt("type");
                int price = jPaper.getInt("price");

                // Use existing paper type from map if exists
                TemplatePaperType paperType2 = existingPaperMap.remove(paperType);
                // A matched paper type is reused; otherwise a new one is linked to the template
                // id, which is valid because the template was saved above.
                if (paperType2 == null) {
                    paperType2 = new TemplatePaperType();
                    paperType2.setTemplateId(template.getId());
                }

                paperType2.setPaperType(paperType);
                paperType2.setPrice(price);
                paperType2.save(db);
            }
        }
        // Delete paper types not present in API.
        for (TemplatePaperType paperType : existingPaperMap.values()) {
            // Entries still in the map were not listed under "paper" this time.
            paperType.delete(db);
        }

        // Save subcategories with sort order.
        // Without a sort order from the API, they are only saved
        // if none were saved previously.
        final Map<Integer, Integer> colorSortOrder = new HashMap<>();
        // Without a "subcategory_id" key, the stored subcategory links are left unchanged.
        if (jTemplate.has("subcategory_id")) {
            final JSONArray jSubcats = jTemplate.getJSONArray("subcategory_id");
            final JSONArray subcatOrder = jTemplate.optJSONArray("subcategory_order");
            if (subcatOrder != null) {
                // Sort order was set in API call.
                for (int i = 0; i < jSubcats.length(); i++) {
                    // Pairs each subcategory id with the order at the same index. For ids [4, 7]
                    // and order [2, 1], the map is {4: 2, 7: 1}. optInt gives 0 where the order
                    // array is shorter, and a repeated id keeps its last order.
                    colorSortOrder.put(jSubcats.getInt(i),
                            subcatOrder.optInt(i));
                }
                template.saveColorOptions(db, colorSortOrder);
            } else {
                // Sort order was not specified in API call.
                List<TemplateSubcategory> colorOptions = template.getColorOptions(db);
                // With no order from the API, the links are written with order 0, but only if the
                // template has none yet. Existing links and their orders are kept.
                if (colorOptions.size() == 0) {
                    // Only save if nothing has been saved previously.
                    for (int i = 0; i < jSubcats.length(); i++) {
                        colorSortOrder.put(jSubcats.getInt(i), 0);
                    }
                    template.saveColorOptions(db, colorSortOrder);
                }
            }
        }

        // Construct new list of template's taste IDs and update.
        final List<Integer> colorIds = new ArrayList<>();
        // If "tastes" is absent or not an array, saveColorIds is still
        // called, with an empty list.
        if (jTemplate.has("tastes")) {
            // optJSONArray returns null when "tastes" is not an array, in which case the list
            // stays empty.
            final JSONArray tastes = jTemplate.optJSONArray("tastes");
            if (tastes != null) {
                for (int i = 0; i < tastes.length(); i++) {
                    colorIds.add(tastes.getInt(i));
                }
            }
        }
        // This call is always made, so the result always mirrors this response, even when that
        // means an empty list.
        template.saveColorIds(db, colorIds);
    }
    //endregion

    /** @return true if new updates were found */
    public boolean syncAll(SyncTimes times) {
        // Each part syncs only when its server time differs from the stored one. A stored -1
        // (never synced) makes it run unless the server time is also -1. Preferences are applied
        // only after every step returns, so an exception in a later step leaves earlier steps' times
        // unrecorded, and those steps run again next time.
        boolean hasUpdate = false;

        // All sync methods share this preference file with getLastChecked and the clear methods
        // below.
        final SharedPreferences pref = appContext.getSharedPreferences("designData",
                Context.MODE_PRIVATE);
        final long lastCatsUpdated = pref.getLong("templateCategoryUpdated", -1);
        final long lastTemplateUpdated = pref.getLong("templateUpdated", -1);
        final long lastStampUpdated = pref.getLong("stampUpdated", -1);

        // Pending edits are collected here and written only by apply at the end.
        final SharedPreferences.Editor editor = pref.edit();

        if (times.getCategoryUpdated() != lastCatsUpdated) {
            saveCategories();
            hasUpdate = true;
            editor.putLong("templateCategoryUpdated", times.getCategoryUpdated());
        }

        if (times.getTemplateUpdated() != lastTemplateUpdated) {
            // Tastes and templates share the templateUpdated time, so both are refreshed together
            // whenever it changes.
            saveTastes();
            saveTemplates();
            hasUpdate = true;
            editor.putLong("templateUpdated", times.getTemplateUpdated());

            // Clear template image cache
            DesignAssetsManager imageManager = new DesignAssetsManager(appContext);
            imageManager.clearTemplateImageCache();
            // Glide requires clearDiskCache to run off the main thread, so syncAll must be called
            // from a background thread; the network requests in the save methods need that as
            // well.
            com.bumptech.glide.Glide.get(appContext).clearDiskCache();
        }

        if (times.getStampUpdated() != lastStampUpdated) {
            saveStamps();
            hasUpdate = true;
            editor.putLong("stampUpdated", times.getStampUpdated());

            // Clear stamp image cache
            DesignAssetsManager imageManager = new DesignAssetsManager(appContext);
            imageManager.clearStampCache();
        }

        // lastChecked is written on every call, even when nothing changed.
        editor.putLong("lastChecked", System.currentTimeMillis());
        editor.apply();

        return hasUpdate;
    }

    /** @return true if new updates were found */
    public boolean syncStampsIfChanged(SyncTimes times) {
        // Stamp-only variant of syncAll, comparing getStampUpdated against "stampUpdated".
        boolean hasUpdate = false;

        // The editor is created before the comparison, so lastChecked is recorded even when no
        // stamp update is needed.
        final SharedPreferences pref = appContext.getSharedPreferences("designData",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        final long lastStampUpdated = pref.getLong("stampUpdated", -1);

        // If saveStamps throws, apply is never reached, so stampUpdated keeps its old value and
        // the stamps sync again next time.
        if (times.getStampUpdated() != lastStampUpdated) {
            saveStamps();
            hasUpdate = true;
            editor.putLong("stampUpdated", times.getStampUpdated());

            // Clear stamp image cache
            DesignAssetsManager imageManager = new DesignAssetsManager(appContext);
            imageManager.clearStampCache();
        }

        editor.putLong("lastChecked", System.currentTimeMillis());
        editor.apply();

        return hasUpdate;
    }

    /** @return true if new updates were found */
    public boolean syncCategoriesIfChanged(SyncTimes times) {
        // Category-only variant, comparing getCategoryUpdated against "templateCategoryUpdated".
        boolean hasUpdate = false;

        final SharedPreferences pref = appContext.getSharedPreferences("designData",
                Context.MODE_PRIVATE);
        final long lastCatsUpdated = pref.getLong("templateCategoryUpdated", -1);

        final SharedPreferences.Editor editor = pref.edit();

        // Same check and recording scheme as syncAll, but limited to categories.
        if (times.getCategoryUpdated() != lastCatsUpdated) {
            saveCategories();
            hasUpdate = true;
            editor.putLong("templateCategoryUpdated", times.getCategoryUpdated());
        }

        editor.putLong("lastChecked", System.currentTimeMillis());
        editor.apply();

        return hasUpdate;
    }

    /** @return true if new updates were found */
    public boolean syncTemplatesIfChanged(SyncTimes times) {
        // Template-only variant, comparing getTemplateUpdated against "templateUpdated". Tastes are
        // refreshed together with the templates.
        boolean hasUpdate = false;

        final SharedPreferences pref = appContext.getSharedPreferences("designData",
                Context.MODE_PRIVATE);
        final long lastTemplateUpdated = pref.getLong("templateUpdated", -1);

        final SharedPreferences.Editor editor = pref.edit();

        // If either save throws, templateUpdated is not recorded, so both steps run again on the
        // next call.
        if (times.getTemplateUpdated() != lastTemplateUpdated) {
            saveTastes();
            saveTemplates();
            editor.putLong("templateUpdated", times.getTemplateUpdated());

            // Clear template image cache
            DesignAssetsManager imageManager = new DesignAssetsManager(appContext);
            imageManager.clearTemplateImageCache();
            com.bumptech.glide.Glide.get(appContext).clearDiskCache();
            // hasUpdate is set only after both caches are cleared, whereas syncAll sets it before
            // clearing them.
            hasUpdate = true;
        }

        editor.putLong("lastChecked", System.currentTimeMillis());
        editor.apply();

        return hasUpdate;
    }

    public TemplateDetail getTemplate(final long templateId, final int paperType)
            throws JSONException {

        // Returns the layout for one template and paper type. A stored TemplateDetail is returned
        // without a request; otherwise one is fetched, stored with its placeholders and returned.
        final MainDatabaseHelper dbHelper =
                MainDatabaseHelper.getInstance(appContext);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final TemplateDetailDao detailDao = new TemplateDetailDao();

        // saveTemplates deletes all details, so after a template update this lookup misses and the
        // layout is fetched again.
        final TemplateDetail detail = detailDao.findTemplateDetail(db,
                templateId, paperType);
        if (detail != null) {
            return detail;
        }

        final ImagePlaceholderDao imagePlaceholderDao = new ImagePlaceholderDao();
        final TextPlaceholderDao textPlaceholderDao = new TextPlaceholderDao();
        final EntityRepository defaultStampDao = new DefaultStampDao();

        // The request is keyed by both template_id and paper_type, matching the key of the detail
        // lookup above.
        final Map<String, String> params = new HashMap<>();
        params.put("template_id", Long.toString(templateId));
        params.put("paper_type", Integer.toString(paperType));
        final JSONObject jTemplate = apiClient.getObjectWithParams(APIConstants.
                APIPath.TEMPLATE, params);

        TemplateDetail tempDetail;

        try {
            // The request is made before the transaction begins. A JSON error inside rolls back
            // the detail and all its placeholders together.
            db.beginTransaction();

            // A new detail is always created here, because an existing one would have been
            // returned above.
            tempDetail = new TemplateDetail();
            tempDetail.setTemplateId(templateId);
            tempDetail.setPaperType(paperType);

            // Each default is used only when the key is present and not JSON null. For a missing
            // or null value the fixed fallback applies: font 2, text color id 9, size 40,
            // alignment 0, text direction 1.
            if (jTemplate.has("default_font") && !jTemplate.isNull("default_font")) {
                tempDetail.setDefaultFontFace(jTemplate.optInt("default_font", 0));
            } else {
                tempDetail.setDefaultFontFace(2);
            }

            // When the key is present and not null, the fallback passed to optInt applies only if
            // the value cannot be read as an int.
            if (jTemplate.has("default_text_color") && !jTemplate.isNull("default_text_color")) {
                tempDetail.setDefaultTextColorId(
                        jTemplate.optInt("default_text_color", Color.BLACK));
            } else {
                tempDetail.setDefaultTextColorId(9);
            }

            if (jTemplate.has("default_text_size") && !jTemplate.isNull("default_text_size")) {
                tempDetail.setDefaultTextSize(jTemplate.optInt("default_text_size", 0x28));
            } else {
                tempDetail.setDefaultTextSize(40.0F);
            }

            if (jTemplate.has("default_text_position") && !jTemplate.isNull("default_text_position")) {
                tempDetail.setDefaultTextAlignment(jTemplate.optInt("default_text_position", 0));
            } else {
                tempDetail.setDefaultTextAlignment(0);
            }

            if (jTemplate.has("default_text_word") && !jTemplate.isNull("default_text_word")) {
                tempDetail.setDefaultTextValue(jTemplate.getString("default_text_word"));
            } else {
                tempDetail.setDefaultTextValue(null);
            }

            // Text color ids are stored as one comma-joined string. For example, [3, 5, 12]
            // becomes "3,5,12".
            if (jTemplate.has("text_colors") && !jTemplate.isNull("text_colors")) {
                final JSONArray jTextColors = jTemplate.getJSONArray("text_colors");
                final StringBuilder sb = new StringBuilder();
                for (int i = 0; i < jTextColors.length(); i++) {
                    if (sb.length() > 0) sb.append(',');
                    sb.append(jTextColors.getInt(i));
                }

                tempDetail.setTextColorIds(sb.toString());

            } else {
                // Without a usable "text_colors" array, the shared default id list from
                // TemplateDefaults is stored.
                tempDetail.setTextColorIds(TemplateDefaults.TEXT_COLOR_IDS);
            }

            if (jTemplate.has("text_direction") && !jTemplate.isNull("text_direction")) {
                tempDetail.setTextDirection(jTemplate.optInt("text_direction", 1));
            } else {
                tempDetail.setTextDirection(1);
            }

            if (jTemplate.has("default_dialog_word") && !jTemplate.isNull("default_dialog_word")) {
                tempDetail.setDefaultDialogMessage(jTemplate.getString("default_dialog_word"));
            } else {
                tempDetail.setDefaultDialogMessage(null);
            }

            // The image URL is set only when "image" is present; getString throws if that value is
            // JSON null.
            if (jTemplate.has("image")) {
                tempDetail.setImageUrl(jTemplate.getString("image"));
            }

            // The detail is saved before the placeholders so its generated id can be written into
            // each of them.
            tempDetail.save(db);


            // --- NOW ADD PLACEHOLDERS ---

            final JSONArray jImages = jTemplate.optJSONArray("photos");
            if (jImages != null) {
                for (int i = 0; i < jImages.length(); i++) {
                    final JSONObject jImage = jImages.getJSONObject(i);

                    final int photoId = jImage.getInt("photo_id");

                    // Placeholders are matched by detail id and API photo id, which lets a
                    // repeated photo_id in the same array update one record instead of adding two.
                    ImagePlaceholderRecord imagePlaceholder2 = imagePlaceholderDao.
                            findByDetailAndApi(db, tempDetail.getId(), photoId);
                    if (imagePlaceholder2 == null) {
                        imagePlaceholder2 = new ImagePlaceholderRecord();
                        imagePlaceholder2.setTemplateDetailId(tempDetail.getId());
                        imagePlaceholder2.setApiId(photoId);
                    }
                    // Position and size are required; a missing one throws and rolls back the
                    // whole detail.
                    imagePlaceholder2.setPositionLeft(jImage.getInt("photo_x"));
                    imagePlaceholder2.setPositionTop(jImage.getInt("photo_y"));
                    imagePlaceholder2.setWidth(jImage.getInt("photo_width"));
                    imagePlaceholder2.setHeight(jImage.getInt("photo_height"));
                    imagePlaceholder2.save(db);
                }
            }

            // Text placeholders follow the same find-or-create rule as photos, keyed by
            // message_id.
            final JSONArray jTexts = jTemplate.optJSONArray("messages");
            if (jTexts != null) {
                for (int i = 0; i < jTexts.length(); i++) {
                    final JSONObject jText = jTexts.getJSONObject(i);

                    final int messageId = jText.getInt("message_id");

                    TextPlaceholderRecord text2 = textPlaceholderDao.findByDetailAndApi(db,
                            tempDetail.getId(), messageId);
                    if (text2 == null) {
                        text2 = new TextPlaceholderRecord();
                        text2.setTemplateDetailId(tempDetail.getId());
                        text2.setApiId(messageId);
                    }

                    text2.setCenterX(jText.getInt("message_x"));
                    text2.setCenterY(jText.getInt("message_y"));
                    // Width and height are optional and become 0 when absent.
                    text2.setWidth(jText.optInt("message_width"));
                    text2.setHeight(jText.optInt("message_height"));
                    text2.setDefaultAlignment(jText.optInt("message_position", 0));
                    // The default text is set only when present and not null; otherwise a new
                    // record keeps its own default value.
                    if (jText.has("message_word") && !jText.isNull("message_word")) {
                        text2.setDefaultValue(jText.optString("message_word"));
                    }
                    text2.save(db);
                }
            }

            // Remove Old Default Stamps

            QueryBuilder stampWhere = new QueryBuilder();
            // Default stamps for this detail are deleted first and then inserted again, so they
            // are never matched or updated.
            stampWhere.andWhere("template_detail_id=?");
            stampWhere.addArg(tempDetail.getId());
            defaultStampDao.delete(db, stampWhere.getWhere(), stampWhere.getArgs());

            // Default Stamps

            final JSONArray jStamps = jTemplate.optJSONArray("stamps");
            if (jStamps != null) {
                for (int i = 0; i < jStamps.length(); i++) {
                    // Array entries that are not objects are skipped, but their index still
                    // counts, so sort orders can have gaps.
                    final JSONObject jStamp = jStamps.optJSONObject(i);
                    if (jStamp == null) {
                        continue;
                    }

                    final DefaultStampRecord defaultStamp2 = new DefaultStampRecord();
                    defaultStamp2.setTemplateDetailId(tempDetail.getId());
                    defaultStamp2.setStampId(jStamp.getLong("stamp_id"));
                    defaultStamp2.setCenterX(jStamp.getInt("stamp_x"));
                    defaultStamp2.setCenterY(jStamp.getInt("stamp_y"));
                    // stamp_size defaults to scale 1.0 and stamp_angle to rotation 0.0; both are
                    // read as double and narrowed to float.
                    defaultStamp2.setScale((float) jStamp.optDouble("stamp_size", 1.0));
                    defaultStamp2.setRotation((float) jStamp.optDouble("stamp_angle", 0.0));
                    defaultStamp2.setStampUrl(jStamp.getString("stamp_url"));
                    // 1-based position in the response array. For entries [stamp, 7, stamp], the
                    // stamps get orders 1 and 3.
                    defaultStamp2.setSortOrder(i + 1);
                    defaultStamp2.save(db);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // The returned object is the one saved inside the committed transaction.
        return tempDetail;
    }

    /**
     * Turns a hex string without a leading '#' into a color int; empty or null gives
     * Color.TRANSPARENT.
     */
    private int parseColorHex(String str) {
        if (TextUtils.isEmpty(str)) return Color.TRANSPARENT;

        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as
        // "GG0000", which aborts the template sync that called it.
        return Color.parseColor("#" + str);
    }

    /** @return 2 for landscape, 1 for portrait or anything else */
    public static int parseDirection(String dir) {
        if ("LANDSCAPE".equals(dir)) return 2;
        if ("PORTRAIT".equals(dir)) return 1;

        // A null or unknown direction also ends here, because "LANDSCAPE".equals(null) and
        // "PORTRAIT".equals(null) are false.
        return 1;
    }

    /**
     * Removing the key makes the next stamp check compare against -1, so stamps sync again unless
     * the server time is also -1.
     */
    public static void clearStampUpdated(Context context) {
        SharedPreferences pref = context.getSharedPreferences("designData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("stampUpdated");
        editor.apply();
    }

    /**
     * Forces the next template check to compare against -1, which reruns the taste and template
     * sync.
     */
    public static void clearTemplateUpdated(Context context) {
        SharedPreferences pref = context.getSharedPreferences("designData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("templateUpdated");
        editor.apply();
    }

    /**
     * Forces the next category check to compare against -1, which reruns the category sync.
     */
    public static void clearTemplateCategoryUpdated(Context context) {
        SharedPreferences pref = context.getSharedPreferences("designData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("templateCategoryUpdated");
        editor.apply();
    }


    /**
     * Resets the recommend order of every stored template to 0. When the session is logged in, it
     * then sets order 1 on each template the recommendation list names, all within one
     * transaction.
     */
    public void refreshRecommendedTemplates() throws JSONException {
        final MainDatabaseHelper dbHelper = MainDatabaseHelper.getInstance(appContext);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final EntityRepository templateDao = new TemplateDao();

        try {
            db.beginTransaction();

            // Reset every template's recommend_order to 0.
            final ContentValues updateVals = new ContentValues();
            updateVals.put("recommend_order", 0);
            // A null where clause updates every row, so templates no longer recommended lose their
            // flag.
            templateDao.update(db, updateVals, null, null);

            // When no user is logged in, the reset alone is committed, so no template stays
            // recommended.
            if (apiClient.getSession().isLoggedIn()) {
                // Fetch recommended template IDs.
                final JSONObject jRecommend = apiClient
                        .fetchObject(APIConstants.APIPath.TEMPLATE_RECOMMEND_LIST);
                final JSONArray jRecArray = jRecommend.optJSONArray("recommend_templates");
                if (jRecArray != null) {
                    for (int i = 0; i < jRecArray.length(); i++) {
                        // Entries that cannot be read as a number become -1 and are skipped.
                        final long recommendedId = jRecArray.optLong(i, -1);
                        if (recommendedId == -1) {
                            continue;
                        }
                        final TemplateRecord recommended = (TemplateRecord)
                                templateDao.findById(db, recommendedId);
                        if (recommended != null) {
                            // Recommended ids that are not stored locally are ignored; only found
                            // templates get order 1.
                            recommended.setRecommendOrder(1);
                            recommended.save(db);
                        }
                    }
                }
            }

            // The network request above runs inside the transaction, so a JSON error in the
            // response also rolls back the reset.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
