package com.elberex.core.providers.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The filters of one list: the items to filter, the options the user selected, and the items
 * that pass all filters. Java class, so Kotlin reads the selection both as {@code arguments}
 * and {@code getArguments()}.
 */
public class FilterController<T> {

    private final List<Filter<T>> filters = new ArrayList<>();
    private List<T> sourceItems = Collections.emptyList();
    private List<FilterOption> arguments = Collections.emptyList();

    public FilterController<T> addFilter(Filter<T> filter) {
        filters.add(filter);
        return this;
    }

    /** Puts [filter] in the place of the filter of the same class (or adds it). */
    public FilterController<T> replace(Filter<T> filter) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getClass() == filter.getClass()) {
                filters.set(i, filter);
                return this;
            }
        }
        filters.add(filter);
        return this;
    }

    public void clearFilters() {
        arguments = Collections.emptyList();
    }

    public void setSourceItems(List<T> items) {
        sourceItems = items == null ? Collections.<T>emptyList() : items;
    }

    public List<T> getSourceItems() {
        return sourceItems;
    }

    public List<FilterOption> getArguments() {
        return arguments;
    }

    public void setArguments(List<FilterOption> arguments) {
        this.arguments = arguments == null ? Collections.<FilterOption>emptyList() : new ArrayList<>(arguments);
    }

    /** Whether any option is selected. */
    public boolean hasFilters() {
        return !arguments.isEmpty();
    }

    /** The option groups of every filter, for the current items. */
    public List<FilterGroup> createOptions() {
        List<FilterGroup> groups = new ArrayList<>();
        for (Filter<T> filter : filters) groups.add(filter.createOptions(sourceItems));
        return groups;
    }

    /** The items that pass every filter with the selected options. */
    public List<T> getFilteredItems() {
        List<T> items = sourceItems;
        for (Filter<T> filter : filters) items = filter.apply(items, arguments);
        return items;
    }
}
