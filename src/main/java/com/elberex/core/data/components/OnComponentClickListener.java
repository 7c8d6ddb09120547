package com.elberex.core.data.components;

import com.elberex.core.data.ComponentData;

/**
 * Receives clicks on list items built from {@link ComponentData}; the argument tells which part of
 * the item was clicked (null for the item itself).
 */
public interface OnComponentClickListener {

    void onComponentClick(ComponentData item, String argument);

    default void onComponentClick(ComponentData item) {
        onComponentClick(item, null);
    }
}
