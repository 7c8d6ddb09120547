/*
 * Wraps an image view around Glide. Both setImage forms reduce their input to one URL and pass it
 * to load, which resets the loaded flag, notifies the registered listeners and starts the request.
 * The request listener sets the flag on success and passes success or failure on to the listeners.
 * The drawable given to setPlaceholder serves as the placeholder, the error picture and the
 * picture for an empty URL, so it must be set before setImage to take effect.
 */
package com.elberex.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elberex.common_api.data.model.FileModel;
import com.elberex.common_api.data.model.ImageModel;
import com.elberex.commonresources.data.api.Image;
import com.elberex.commonresources.views.ElberexImageComponentView;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer picture of the tests: loads the largest size of an image, tells its listeners when
 * loading starts, succeeds or fails, and remembers whether it has a picture. Written in Java
 * because its users read the loaded flag both as a property and as a call.
 */
public class ElberexImageProgressComponentView extends AppCompatImageView {

    /**
     * Kept in the order they were added; addListener skips a listener that is already present
     * (compared by equals), so each listener hears each event once.
     */
    private final List<ElberexImageComponentView.GlideListener> listeners = new ArrayList<>();
    /**
     * True only between a successful Glide delivery and the next call to load.
     */
    private boolean imageLoaded = false;
    @Nullable
    private Drawable placeholder;

    public ElberexImageProgressComponentView(Context context) {
        this(context, null);
    }

    public ElberexImageProgressComponentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElberexImageProgressComponentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public void addListener(ElberexImageComponentView.GlideListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void setPlaceholder(@Nullable Drawable placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * A null image clears the view the same way an empty URL does. Otherwise the URL comes from
     * the image's getAnySizeUrl, asked for the ORIGIN size.
     */
    public void setImage(@Nullable Image image) {
        load(image == null ? null : image.getAnySizeUrl(Image.Size.ORIGIN));
    }

    /** A model's image: its origin, else its largest size that has one. Not null, so that setImage(null) clears by the Image form. */
    public void setImage(@NonNull ImageModel image) {
        String url = null;
        if (image != null) {
            // The size taken depends on isEmpty. When it is false, origin is used. When it is
            // true, large, then medium, then small are tried in that order.
            FileModel file = !image.isEmpty() ? image.getOrigin()
                    : image.getLarge() != null ? image.getLarge()
                    : image.getMedium() != null ? image.getMedium() : image.getSmall();
            // A chosen size with no file leaves url null, which load treats as no picture.
            if (file != null) url = file.getUrl();
        }
        load(url);
    }

    private void load(@Nullable String url) {
        // Reset first, so that a failed or empty load never reports the previous picture as
        // loaded.
        imageLoaded = false;
        // For an empty URL, any running Glide request on this view is cancelled so it cannot later
        // cover the placeholder. Listeners get onError without an onStart first.
        if (url == null || url.isEmpty()) {
            Glide.with(this).clear(this);
            setImageDrawable(placeholder);
            // Each loop runs over a copy of the list, so a listener that calls addListener from
            // its callback does not break the iteration.
            for (ElberexImageComponentView.GlideListener listener : new ArrayList<>(listeners)) listener.onError(placeholder);
            return;
        }
        for (ElberexImageComponentView.GlideListener listener : new ArrayList<>(listeners)) listener.onStart();
        // The placeholder shows while loading and replaces the picture if the load fails.
        Glide.with(this)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                        for (ElberexImageComponentView.GlideListener listener : new ArrayList<>(listeners)) listener.onError(placeholder);
                        // Returning false lets Glide go on to show the error drawable in the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        // The flag is set before the listeners run, so they already read
                        // isImageLoaded as true.
                        imageLoaded = true;
                        for (ElberexImageComponentView.GlideListener listener : new ArrayList<>(listeners)) listener.onSuccess(resource);
                        // Returning false lets Glide put the resource into the view itself.
                        return false;
                    }
                })
                .into(this);
    }
}
