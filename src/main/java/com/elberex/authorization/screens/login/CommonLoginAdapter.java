/*
 * Picks a row type per item. Items carrying the title marker get the shared greeting holder, and
 * every other item goes to the subclass through getSpecViewHolder, which receives the type and the
 * presenter.
 */
package com.elberex.authorization.screens.login;

import android.view.ViewGroup;

import com.elberex.authorization.R_2;
import com.elberex.core.data.ComponentData;
import com.elberex.core.data.IsTitleComponent;
import com.elberex.core.data.components.ComponentAdapter;
import com.elberex.screens.android.screen.list.ScreenViewHolder;
import com.elberex.screens.types.base.presenter.Presenter;

/**
 * The list of a sign-in screen: the greeting row (items with IsTitleComponent) on top, then the
 * screen's own rows, made by {@link #getSpecViewHolder}.
 */
public abstract class CommonLoginAdapter extends ComponentAdapter {

    /**
     * These are the only two values getItemViewType returns. Every non-title row reaches
     * getSpecViewHolder as SPEC_TYPE, so a subclass that needs several row kinds must also
     * override getItemViewType.
     */
    public static final int TITLE_TYPE = 1;
    public static final int SPEC_TYPE = 2;

    public CommonLoginAdapter() {
        super(null);
    }

    protected abstract ScreenViewHolder<ComponentData, Presenter<?, ?, ?, ?>> getSpecViewHolder(
            ViewGroup parent, int type, Presenter<?, ?, ?, ?> presenter);

    @Override
    protected ScreenViewHolder<ComponentData, Presenter<?, ?, ?, ?>> onCreateViewHolder(
            ViewGroup parent, int type, Presenter<?, ?, ?, ?> presenter) {
        if (type == TITLE_TYPE) {
            return new TitleViewHolder(inflateView(parent, R_2.layout.item_login_title));
        }
        return getSpecViewHolder(parent, type, presenter);
    }

    @Override
    public int getItemViewType(int position) {
        ComponentData item = getItem(position);
        // A null item is treated as a spec row, not as the greeting.
        return item != null && item.contains(IsTitleComponent.INSTANCE) ? TITLE_TYPE : SPEC_TYPE;
    }
}
