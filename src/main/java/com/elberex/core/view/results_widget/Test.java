package com.elberex.core.view.results_widget;

import com.google.gson.annotations.SerializedName;

/**
 * A test in the tests widget, with its passing state. The flags are ints as the server sends
 * them (1 = yes).
 */
public class Test {
    public int id;
    public String name = "";
    public int order;
    @SerializedName("is_checking")
    public int isChecking;
    @SerializedName("is_checked")
    public int isChecked;
    @SerializedName("is_new")
    public int isNew;
    public int completed;

    public Test() {
    }

    public Test(int id, String name, int order, int isChecking, int isChecked, int isNew, int completed) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.isChecking = isChecking;
        this.isChecked = isChecked;
        this.isNew = isNew;
        this.completed = completed;
    }

    public int isNew() {
        return isNew;
    }

    public int isChecked() {
        return isChecked;
    }

    public int isChecking() {
        return isChecking;
    }
}
