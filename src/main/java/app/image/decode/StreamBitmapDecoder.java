/*
 * Decodes a Bitmap resource from an InputStream by handing it to Glide's Downsampler. decode wraps
 * the source in a pooled buffered stream, then an exception-catching layer and a mark-enforcing
 * layer, and passes callbacks holding the buffered stream and the exception holder. The
 * Downsampler calls onObtainBounds after reading the image bounds and onDecodeComplete at the end,
 * where a held read error is rethrown. The finally block returns the pooled wrappers whether
 * decoding succeeds or throws.
 */
package app.image.decode;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionCatchingInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;

/**
 * handles and decode cast their Object argument to InputStream, so this decoder must be registered
 * only for stream data.
 */
public class StreamBitmapDecoder implements ResourceDecoder {
    private final Downsampler downsampler;
    /**
     * Supplies the byte buffer of each RecyclableBufferedInputStream that decode creates.
     */
    private final ArrayPool byteArrayPool;

    public StreamBitmapDecoder(Downsampler downsampler, ArrayPool byteArrayPool) {
        this.downsampler = downsampler;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public boolean handles(Object source, Options options) {
        return canDecode((InputStream) source, options);
    }

    @Override
    public Resource decode(Object source, int outWidth, int outHeight, Options options) throws IOException {
        return decode((InputStream) source, outWidth, outHeight, options);
    }

    /**
     * Layers, innermost first: source, buffered stream, exception holder, mark enforcer; the
     * Downsampler reads only the outermost.
     */
    public Resource decode(InputStream source, int outWidth, int outHeight, Options options) throws IOException {
        RecyclableBufferedInputStream is;
        final boolean bufferedStream;
        // A RecyclableBufferedInputStream passed in stays owned by the caller and is not released
        // here; only a wrapper created in this method is released.
        if (source instanceof RecyclableBufferedInputStream) {
            is = (RecyclableBufferedInputStream) source;
            bufferedStream = false;
        } else {
            is = new RecyclableBufferedInputStream(source, byteArrayPool);
            // True means this method created the wrapper and must give its buffer back to
            // byteArrayPool.
            bufferedStream = true;
        }

        // Read failures are held here instead of being thrown in the middle of decoding;
        // onDecodeComplete rethrows them.
        ExceptionCatchingInputStream exceptionHolder = ExceptionCatchingInputStream.obtain(is);
        // Keeps reads from going past the current mark limit, so the Downsampler can still reset
        // to its mark.
        MarkEnforcingInputStream wrapped = new MarkEnforcingInputStream(exceptionHolder);
        DecodeCallbacks callbacks = new DecodeCallbacks(is, exceptionHolder);
        try {
            return downsampler.decode(wrapped, outWidth, outHeight, options, callbacks);
        } finally {
            // The exception holder goes back to its pool on both success and failure; the caller's
            // source stream is not closed here.
            exceptionHolder.release();
            if (bufferedStream) {
                is.release();
            }
        }
    }

    /**
     * Checks the raw source directly, without the wrappers decode adds.
     */
    public boolean canDecode(InputStream source, Options options) {
        return downsampler.handles(source);
    }

    /**
     * Links the Downsampler's events to the buffered stream and exception holder of one decode
     * call; decode creates a new instance each time.
     */
    static class DecodeCallbacks implements Downsampler.DecodeCallbacks {
        private final RecyclableBufferedInputStream stream;
        private final ExceptionCatchingInputStream decodeExceptionHolder;

        DecodeCallbacks(RecyclableBufferedInputStream stream, ExceptionCatchingInputStream decodeExceptionHolder) {
            this.stream = stream;
            this.decodeExceptionHolder = decodeExceptionHolder;
        }

        // A read failure seen while decoding is rethrown here; the bitmap goes back to the pool first.
        @Override
        public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) throws IOException {
            IOException e = decodeExceptionHolder.getException();
            if (e != null) {
                if (downsampled != null) {
                    bitmapPool.put(downsampled);
                }
                throw e;
            }
        }

        @Override
        public void onObtainBounds() {
            // Called after the image bounds are read; the buffered stream's mark limit is fixed at
            // this point, before the full decode.
            stream.fixMarkLimit();
        }
    }
}
