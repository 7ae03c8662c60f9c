package app.image.decode;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import engine.Resource;
import load.Options;
import load.ResourceDecoder;
import pool.ArrayPool;
import pool.BitmapPool;
import stream.ExceptionCatchingInputStream;
import stream.ForwardingInputStream;

public class StreamBitmapDecoder implements ResourceDecoder {
    private final Downsampler downsampler;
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

    public Resource decode(InputStream source, int outWidth, int outHeight, Options options) throws IOException {
        ReusableInputStream is;
        final boolean bufferedStream;
        // A ReusableInputStream passed in stays owned by the caller and is not released here; only
        // a wrapper created in this method is released.
        if (source instanceof ReusableInputStream) {
            is = (ReusableInputStream) source;
            bufferedStream = false;
        } else {
            is = new ReusableInputStream(source, byteArrayPool);
            bufferedStream = true;
        }

        // Read failures are held here instead of being thrown in the middle of decoding;
        // notifyDecoded rethrows them.
        ExceptionCatchingInputStream exceptionHolder = ExceptionCatchingInputStream.obtain(is);
        ForwardingInputStream wrapped = new ForwardingInputStream(exceptionHolder);
        DecodeCallbacks callbacks = new DecodeCallbacks(is, exceptionHolder);
        try {
            return downsampler.decode(wrapped, outWidth, outHeight, options, callbacks);
        } finally {
            // Runs on success and on failure, so the holder and any wrapper created above are
            // always released.
            exceptionHolder.release();
            if (bufferedStream) {
                is.release();
            }
        }
    }

    public boolean canDecode(InputStream source, Options options) {
        return downsampler.handles(source);
    }

    /**
     * Links the downsampler back to this call: bounds notices go to the stream, and held read
     * errors surface once decoding ends.
     */
    static class DecodeCallbacks implements Downsampler.DecodeListener {
        private final ReusableInputStream stream;
        private final ExceptionCatchingInputStream decodeExceptionHolder;

        DecodeCallbacks(ReusableInputStream stream, ExceptionCatchingInputStream decodeExceptionHolder) {
            this.stream = stream;
            this.decodeExceptionHolder = decodeExceptionHolder;
        }

        // A read failure seen while decoding is rethrown here; the bitmap goes back to the pool first.
        @Override
        public void notifyDecoded(BitmapPool bitmapPool, Bitmap downsampled) throws IOException {
            IOException e = decodeExceptionHolder.getException();
            if (e != null) {
                if (downsampled != null) {
                    bitmapPool.put(downsampled);
                }
                throw e;
            }
        }

        @Override
        public void notifyObtainBounds() {
            // Forwarded to the same stream the downsampler is reading.
            stream.notifyObtainBounds();
        }
    }
}
