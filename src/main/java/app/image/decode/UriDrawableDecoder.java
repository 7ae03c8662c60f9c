/*
 * Decodes android.resource URIs: ResourceDrawableDecoder loads the Drawable, then
 * DrawableTransformer.transform turns it, with the bitmap pool, into a Resource for the requested
 * size.
 */
package app.image.decode;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;

/**
 * The Object overloads cast their argument to Uri, so this decoder must be registered only for Uri
 * sources.
 */
public class UriDrawableDecoder implements ResourceDecoder {
    private final ResourceDrawableDecoder resourceLoader;
    private final BitmapPool bitmapPool;

    public UriDrawableDecoder(ResourceDrawableDecoder resourceLoader, BitmapPool bitmapPool) {
        this.resourceLoader = resourceLoader;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(Object source, Options options) {
        return isAndroidResourceUri((Uri) source, options);
    }

    @Override
    public Resource decode(Object source, int outWidth, int outHeight, Options options) {
        return decode((Uri) source, outWidth, outHeight, options);
    }

    public Resource decode(Uri source, int outWidth, int outHeight, Options options) {
        Resource resource = resourceLoader.decode(source, outWidth, outHeight, options);
        // A null from the resource loader is passed on unchanged instead of being transformed.
        if (resource == null) {
            return null;
        }
        Drawable drawable = (Drawable) resource.get();
        // The requested size is passed again because the transform produces the sized result
        // itself.
        return DrawableTransformer.transform(bitmapPool, drawable, outWidth, outHeight);
    }

    public boolean isAndroidResourceUri(Uri source, Options options) {
        // The constant is compared against the scheme, so a URI with a null scheme returns false
        // instead of throwing.
        return android.content.ContentResolver.SCHEME_ANDROID_RESOURCE.equals(source.getScheme());
    }
}
