/*
 * Stores a discover category as an ORMLite row keyed by the server's id, with its name and order;
 * it has no setters, so it cannot be changed after construction.
 */
package com.elberex.discover.data.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A category (tab) of discover materials as stored for offline reading. */
@DatabaseTable(tableName = "discover_category")
public class DiscoverCategoryBean {

    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "order")
    private int order;

    /**
     * ORMLite uses this constructor and then fills the fields itself when reading rows.
     */
    public DiscoverCategoryBean() {
    }

    public DiscoverCategoryBean(int id, String name, int order) {
        this.id = id;
        this.name = name;
        this.order = order;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getOrder() { return order; }
}
