/*
 * Holds the items, a set of selected positions and the display flags, and passes them to the
 * holder on each bind. The flag setters redraw every row, and setAnswersEnabled and showAnswers do
 * so only on a real change. The selection methods redraw nothing, so callers must refresh a
 * changed row themselves.
 */
package com.elberex.certification.widgets.answers;

import androidx.annotation.NonNull;

import com.elberex.certification.data.CertificationSettings;
import com.elberex.certification.data.Question;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The list of items of a question page (or the question pages of the pager) with their selection
 * and display state; each bind hands the holder its item and that state.
 */
public abstract class BaseCertificationAdapter<VH extends AnswersViewHolder<T>, T> extends InflatingAdapter<VH> {

    public static final int TYPE_EMPTY = -1;

    private List<T> items = new ArrayList<>();
    /**
     * A sorted set of positions: a position added twice is kept once, and getSelectedItems lists
     * them in ascending order. setItems doesn't touch it, so selected positions stay as they were
     * across new items.
     */
    private final TreeSet<Integer> selection = new TreeSet<>();
    private boolean answersEnabled = true;
    private boolean showAnswers = false;
    private CertificationSettings.AnswerVisibility showAnswersSetting = CertificationSettings.AnswerVisibility.Visible;
    private boolean showRecommendationSetting = false;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // Null becomes an empty list. A given list is kept as passed, so getItems returns that
        // same list object.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports TYPE_EMPTY unless a subclass overrides this.
        return TYPE_EMPTY;
    }

    public boolean isSelected(int position) {
        return selection.contains(position);
    }

    public void setSelected(int position, boolean selected) {
        if (selected) selection.add(position);
        else selection.remove(position);
    }

    public void clearSelection() {
        selection.clear();
    }

    public List<Integer> getSelectedItems() {
        // A new list, so later selection changes don't alter what the caller holds.
        return new ArrayList<>(selection);
    }

    public boolean hasSelectedItems() {
        return !selection.isEmpty();
    }

    public boolean isAnswersEnabled() {
        return answersEnabled;
    }

    public void setAnswersEnabled(boolean enabled) {
        if (answersEnabled != enabled) {
            answersEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public void showAnswers(boolean show) {
        if (showAnswers != show) {
            showAnswers = show;
            notifyDataSetChanged();
        }
    }

    public boolean isShowAnswers(int position) {
        // && binds tighter than ||, so a row shows answers when the adapter-wide flag is on, or
        // when its item is a Question already checked. For example, flag off and a checked
        // Question gives true; flag off and any other item gives false.
        return showAnswers || items.get(position) instanceof Question && ((Question<?>) items.get(position)).isChecked();
    }

    public void setShowAnswersSetting(CertificationSettings.AnswerVisibility setting) {
        showAnswersSetting = setting;
        notifyDataSetChanged();
    }

    public void setShowRecommendationSetting(boolean show) {
        showRecommendationSetting = show;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // State is set on the holder before setItem, because setItem calls update, which draws
        // using that state.
        holder.setSelected(isSelected(position));
        holder.setEnabled(answersEnabled);
        holder.setItem(items.get(position), isShowAnswers(position), showAnswersSetting, showRecommendationSetting);
    }

}
