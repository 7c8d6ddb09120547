/*
 * Text view for a material's status. setStatus stores the status and at once recolours the text
 * through colorOf. invalidateText, which is a separate call, replaces the text with the provider's
 * string for that status. Both the provider and the status are held state that invalidateText
 * reads, so both must be set before it can write anything. setStatus alone never changes the text.
 */
package com.elberex.commonresources.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.elberex.commonresources.R_2;
import com.elberex.commonresources.data.StatusMaterial;

/**
 * A status badge text: the status picks its colour; with a string provider set, invalidateText
 * writes the status's own text (its feminine form when asked). Callers may also set the text.
 */
public class StatusTextView extends AppCompatTextView {

    @Nullable
    private StatusMaterial status;
    @Nullable
    private CommonStringProvider stringProvider;

    public StatusTextView(Context context) {
        super(context);
    }

    public StatusTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    public StatusMaterial getStatus() {
        return status;
    }

    public void setStatus(@Nullable StatusMaterial status) {
        this.status = status;
        // colorOf returns a colour resource id, which is resolved to a colour int against the
        // view's context.
        setTextColor(ContextCompat.getColor(getContext(), colorOf(status)));
    }

    @Nullable
    public CommonStringProvider getStringProvider() {
        return stringProvider;
    }

    public void setStringProvider(@Nullable CommonStringProvider stringProvider) {
        this.stringProvider = stringProvider;
    }

    /** Rewrites the text for the current status; without a provider, or for a status with no text of its own, the text stays. */
    public void invalidateText(boolean isFemale) {
        // A null status also leaves the text as it is.
        if (stringProvider == null || status == null) return;
        String text;
        switch (status) {
            // SUCCESS and PASSED share the success string.
            case SUCCESS:
            case PASSED:
                text = stringProvider.getSuccess(isFemale);
                break;
            case FAILURE:
                text = stringProvider.getFailed(isFemale);
                break;
            case CHECKED:
                text = stringProvider.getChecked(isFemale);
                break;
            case NEW:
                text = stringProvider.getNew(isFemale);
                break;
            case IN_PROGRESS:
                text = stringProvider.getInProgress(isFemale);
                break;
            case ON_CHECKING:
                text = stringProvider.getOnChecking(isFemale);
                break;
            case ASSIGNED:
                text = stringProvider.getAssigned(isFemale);
                break;
            // A status with no case here returns before setText. WARNING is one: it has a colour
            // in colorOf but no text of its own.
            default:
                return;
        }
        setText(text);
    }

    /**
     * Sorts statuses into five colour resources. CHECKED shares the correct colour with SUCCESS
     * and PASSED, even though invalidateText gives it its own text. A null status, like any status
     * not listed, gets secondary.
     */
    private static int colorOf(@Nullable StatusMaterial status) {
        if (status == null) return R_2.color.secondary;
        switch (status) {
            case SUCCESS:
            case PASSED:
            case CHECKED:
                return R_2.color.correct;
            case FAILURE:
                return R_2.color.wrong;
            case ASSIGNED:
            case NEW:
                return R_2.color.appointed;
            case IN_PROGRESS:
            case ON_CHECKING:
            case WARNING:
                return R_2.color.warning;
            default:
                return R_2.color.secondary;
        }
    }
}
