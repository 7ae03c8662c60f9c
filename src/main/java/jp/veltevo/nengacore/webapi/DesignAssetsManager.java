/*
 * Keeps hand-print, stamp and template images in app-private directories created by
 * Context.getDir, with each file named after its record's id plus ".png". The needs*Download
 * methods only check whether that file exists. The download* methods fetch the record's URL and
 * write it to that path, and the clear methods empty the stamp and template directories.
 */
package jp.veltevo.nengacore.webapi;

import app.content.HandPrintRecord;
import app.content.StampRow;
import app.content.TemplateDetail;

import app.util.Logger;

import files.FileUtils;

import http.HttpExecutor;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

public class DesignAssetsManager {
    private Context context;

    public DesignAssetsManager(final Context context) {
        this.context = context;
    }

    /**
     * SneakyThrows lets the checked IOException propagate without being declared.
     */
    @SneakyThrows
    private File downloadImage(final String uriString, final File dest) {
        // An empty or null URL is rejected before any network request is made.
        if (TextUtils.isEmpty(uriString)) {
            throw new IllegalArgumentException("image_url is null.");
        }

        final HttpGet httpGet = new HttpGet(uriString);
        final HttpExecutor httpClient = new HttpExecutor();

        final HttpResponse httpResponse = httpClient.execute(httpGet);

        final StatusLine statusLine = httpResponse.getStatusLine();

        // Any status other than 200 is thrown as an IOException with the reason phrase, and
        // nothing is written.
        if (statusLine.getStatusCode() != 200) {
            throw new IOException(statusLine.getReasonPhrase());
        }

        // The download goes to a ".tmp" sibling file and is then renamed. This keeps a partial
        // download out of the final path, which needs*Download would otherwise count as cached.
        final File temp = new File(dest.getPath() + ".tmp");
        final InputStream httpInputStream = httpResponse.getEntity().getContent();

        try {
            FileUtils.copyToFile(httpInputStream, temp);

            temp.renameTo(dest);
        }
        catch (IOException e) {
            // On a copy failure the partial temporary file is deleted and the error is rethrown.
            if (temp.exists()) {
                temp.delete();
            }

            throw e;
        }
        finally {
            // The response stream is closed whether the copy succeeds or fails.
            httpInputStream.close();
        }

        return dest;
    }

    private File handprintDir() {
        return context.getDir("handprints", Context.MODE_PRIVATE);
    }

    private File stampDir() {
        return context.getDir("stamps", Context.MODE_PRIVATE);
    }

    private File templateImageDir() {
        return context.getDir("template-images", Context.MODE_PRIVATE);
    }

    public void clearStampCache() {
        try {
            FileUtils.clearDirectory(stampDir());
        }
        catch (IOException e) {
            Logger.error("DesignAssetsManager", e.getMessage(), e);
        }
    }

    public void clearTemplateImageCache() {
        try {
            FileUtils.clearDirectory(templateImageDir());
        }
        catch (IOException e) {
            Logger.error("DesignAssetsManager", e.getMessage(), e);
        }
    }

    public File downloadHandprint(final HandPrintRecord handPrint) {
        return downloadImage(handPrint.getHandprintUrl(), getHandprintFile(handPrint));
    }

    public File downloadStamp(final StampRow stamp) {
        return downloadImage(stamp.getStampUrl(), getStampFile(stamp));
    }

    public File downloadTemplateImage(final TemplateDetail templateDetail) {
        return downloadImage(templateDetail.getImageUrl(), getTemplateImageFile(templateDetail));
    }

    public File getHandprintFile(final HandPrintRecord handPrint) {
        // For example, id 42 maps to "42.png" in the handprints directory.
        return new File(handprintDir(), String.format("%1$s.png", handPrint.getId()));
    }

    public File getStampFile(final StampRow stamp) {
        return new File(stampDir(), String.format("%1$s.png", stamp.getId()));
    }

    public File getTemplateImageFile(final TemplateDetail template) {
        return new File(templateImageDir(), String.format("%1$s.png", template.getId()));
    }

    /**
     * Only whether the file exists is checked; the file's age or content does not matter.
     */
    public boolean needsHandprintDownload(final HandPrintRecord handPrint) {
        return !getHandprintFile(handPrint).exists();
    }

    public boolean needsStampDownload(StampRow stamp) {
        return !getStampFile(stamp).exists();
    }

    public boolean needsTemplateImageDownload(TemplateDetail template) {
        return !getTemplateImageFile(template).exists();
    }
}
