/*
 * Holds one pending favorite change as an ORMLite row of the favorites database, keyed by
 * EntityKey through EntityKeyPersister. FavoritesOfflineProvider saves it with createOrUpdate, so
 * a second change to the same key replaces the first. FavoriteMerger, via toFavoriteBean, copies
 * its display fields into a FavoriteBean. The string setters turn null into an empty string.
 */
package com.elberex.core.services.favorites.database;

import com.elberex.commonresources.data.api.Image;
import com.elberex.core.data.beans.EntityKey;
import com.elberex.core.data.beans.EntityKeyPersister;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A favorite mark the user set or removed, with what the favorites list shows of the item; kept
 * until the server has it. Java bean, so Kotlin uses both {@code isFavorite = ..} and
 * {@code setFavorite(..)}, {@code id = ..} and {@code setId(..)}.
 */
@DatabaseTable
public class FavoriteOfflineBean {

    /**
     * Primary key: one row per item, so the latest change for an item is the one kept.
     */
    @DatabaseField(columnName = "id", id = true, persisterClass = EntityKeyPersister.class)
    private EntityKey id;
    /**
     * Defaults to a mark, not an unmark. When false, FavoriteMerger drops the stored item with
     * this id; when true and the id is not stored, it adds one.
     */
    @DatabaseField
    private boolean favorite = true;
    @DatabaseField
    private String name = "";
    @DatabaseField
    private int moduleId = -1;
    @DatabaseField
    private String moduleName = "";
    /**
     * Kept as serialized bytes, so the Image must be Serializable to be written.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Image image;
    @DatabaseField
    private int categoryId;
    @DatabaseField
    private String categoryName = "";
    /**
     * Boxed, so a row can hold no deadline (null) rather than zero.
     */
    @DatabaseField
    private Long deadlineForPassingAt;
    @DatabaseField
    private Long deadlineForPassingNoticeForTime;
    @DatabaseField
    private int contextEntityId;
    @DatabaseField
    private String contextEntityType = "";
    @DatabaseField
    private String contextEntityName = "";
    /**
     * Seconds since the epoch, truncated by integer division (5_999 ms gives 5), taken when the
     * object is created rather than when it is saved.
     */
    @DatabaseField
    private int createdAt = (int) (System.currentTimeMillis() / 1000);

    public EntityKey getId() { return id; }
    public void setId(EntityKey id) { this.id = id; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public String getName() { return name; }
    /**
     * Null is stored as "", as in the other string setters.
     */
    public void setName(String name) { this.name = name == null ? "" : name; }
    public int getModuleId() { return moduleId; }
    public void setModuleId(int moduleId) { this.moduleId = moduleId; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName == null ? "" : moduleName; }
    public Image getImage() { return image; }
    public void setImage(Image image) { this.image = image; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName == null ? "" : categoryName; }
    public Long getDeadlineForPassingAt() { return deadlineForPassingAt; }
    public void setDeadlineForPassingAt(Long value) { this.deadlineForPassingAt = value; }
    public Long getDeadlineForPassingNoticeForTime() { return deadlineForPassingNoticeForTime; }
    public void setDeadlineForPassingNoticeForTime(Long value) { this.deadlineForPassingNoticeForTime = value; }
    public int getContextEntityId() { return contextEntityId; }
    public void setContextEntityId(int value) { this.contextEntityId = value; }
    public String getContextEntityType() { return contextEntityType; }
    public void setContextEntityType(String value) { this.contextEntityType = value == null ? "" : value; }
    public String getContextEntityName() { return contextEntityName; }
    public void setContextEntityName(String value) { this.contextEntityName = value == null ? "" : value; }
    public int getCreatedAt() { return createdAt; }
    public void setCreatedAt(int createdAt) { this.createdAt = createdAt; }
}
