/*
 * Stores one discover material as an ORMLite row in the discover table, keyed by the server's id,
 * so it can be shown offline. Image, video qualities and tags are kept as serialized objects. The
 * flags are booleans, except the commented mark, which keeps the server's int. The mapper
 * functions fill the bean field by field from the server DTO and read it back. The changed and
 * viewWasSent columns are set only through their setters and are not carried over from the server
 * form.
 */
package com.elberex.discover.data.beans;

import com.elberex.commonresources.data.api.Image;
import com.elberex.core.services.favorites.database.VideoQualityBean;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A discover material (a video, or an image with a text) as stored for offline reading: its counters
 * of likes, views and comments, and the local marks of a view not yet sent ({@link #isChanged()}).
 * Java class, so Kotlin reads its flags both as {@code isViewed()} and {@code isViewed}.
 */
@DatabaseTable(tableName = "discover")
public class DiscoverBean {

    /**
     * The server's id is the primary key, so two materials with the same id cannot both be stored.
     */
    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "category_id")
    private int categoryId;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "description")
    private String description;
    /**
     * Image and video are stored with DataType.SERIALIZABLE, so their classes have to stay
     * java.io.Serializable and compatible with rows already written.
     */
    @DatabaseField(columnName = "image", dataType = DataType.SERIALIZABLE)
    private Image image;
    @DatabaseField(columnName = "video", dataType = DataType.SERIALIZABLE)
    private VideoQualityBean video;
    /**
     * Declared as ArrayList because a serializable column needs a Serializable field type; setTags
     * copies any list it is given into one.
     */
    @DatabaseField(columnName = "tags", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> tags;
    @DatabaseField(columnName = "duration")
    private int duration;
    @DatabaseField(columnName = "likes")
    private int likes;
    @DatabaseField(columnName = "is_liked")
    private boolean liked;
    @DatabaseField(columnName = "views")
    private int views;
    @DatabaseField(columnName = "is_viewed")
    private boolean viewed;
    @DatabaseField(columnName = "is_new")
    private boolean isNew;
    @DatabaseField(columnName = "is_favorite")
    private boolean favorite;
    /**
     * A boxed Boolean, so the column can hold null and getAllowCommenting may return null.
     */
    @DatabaseField(columnName = "allow_commenting")
    private Boolean allowCommenting;
    @DatabaseField(columnName = "is_commented")
    private int commented;
    @DatabaseField(columnName = "count_comments")
    private int countComments;
    @DatabaseField(columnName = "count_new_comments")
    private int countNewComments;
    @DatabaseField(columnName = "order")
    private int order;
    @DatabaseField(columnName = "updated_at")
    private long updatedAt;
    /**
     * No server mapping sets changed or viewWasSent, so a bean rebuilt from a DTO carries both as
     * false.
     */
    @DatabaseField(columnName = "changed")
    private boolean changed;
    @DatabaseField(columnName = "view_was_sent")
    private boolean viewWasSent;

    /**
     * ORMLite needs this no-argument constructor to create the objects for rows it reads back.
     */
    public DiscoverBean() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public Image getImage() { return image; }
    public void setImage(Image image) { this.image = image; }

    public VideoQualityBean getVideo() { return video; }
    public void setVideo(VideoQualityBean video) { this.video = video; }

    /** True when the material is a video (it has a link in some quality). */
    public boolean hasVideo() {
        // For example, an empty sd with an hd link gives true; a video whose qualities are both
        // null or empty gives false, and so does a missing video.
        return video != null && ((video.getSd() != null && !video.getSd().isEmpty()) || (video.getHd() != null && !video.getHd().isEmpty()));
    }

    public List<String> getTags() { return tags; }
    /**
     * Null stays null; any other list is copied into a new ArrayList, so later changes to the
     * caller's list do not reach the bean. getTags returns the stored list itself.
     */
    public void setTags(List<String> tags) { this.tags = tags == null ? null : new ArrayList<>(tags); }

    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }

    public int getLikes() { return likes; }
    public void setLikes(int likes) { this.likes = likes; }

    public boolean isLiked() { return liked; }
    public void setLiked(boolean liked) { this.liked = liked; }

    public int getViews() { return views; }
    public void setViews(int views) { this.views = views; }

    public boolean isViewed() { return viewed; }
    public void setViewed(boolean viewed) { this.viewed = viewed; }

    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }

    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    public Boolean getAllowCommenting() { return allowCommenting; }
    public void setAllowCommenting(Boolean allowCommenting) { this.allowCommenting = allowCommenting; }

    /** 1 when the user has commented on the material. */
    public int isCommented() { return commented; }
    public void setCommented(int commented) { this.commented = commented; }

    public int getCountComments() { return countComments; }
    public void setCountComments(int countComments) { this.countComments = countComments; }

    public int getCountNewComments() { return countNewComments; }
    public void setCountNewComments(int countNewComments) { this.countNewComments = countNewComments; }

    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }

    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    public boolean getChanged() { return changed; }
    public void setChanged(boolean changed) { this.changed = changed; }

    public boolean getViewWasSent() { return viewWasSent; }
    public void setViewWasSent(boolean viewWasSent) { this.viewWasSent = viewWasSent; }
}
