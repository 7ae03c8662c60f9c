package jp.veltevo.nengacore.webapi;

import android.content.Context;

import java.io.File;

import app.content.HandPrintRecord;

/**
 * Local files of records the server also keeps: a hand print's image lives where
 * DesignAssetsManager caches the downloaded ones, so an uploaded print needs no download.
 */
public class JsonSerializer {
    private final Context context;

    public JsonSerializer(final Context context) {
        this.context = context;
    }

    public File getFile(final HandPrintRecord handPrint) {
        return new DesignAssetsManager(context).getHandprintFile(handPrint);
    }
}
