/*
 * Stores one downloaded response in the cache folder and records it in CacheFileManager's index,
 * reporting to an optional DownloadListener. handleResult writes the bytes, computes a CRC32
 * checksum and indexes the file with a fresh expiry. onFailure and onComplete instead index the
 * path with expiry zero. The committing save prunes that entry at once, along with any older file
 * at the path.
 */
package app.storage;

import app.measurement.tasks.ComponentBase;

import logging.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.CRC32;

import jp.valdelix.sdk.common.ValdelixException;

public final class DownloadTask extends ComponentBase {

    /**
     * Source url, used as the index url and passed back in callbacks.
     */
    public final String key;
    /**
     * Path relative to CacheFileManager.cacheDir.
     */
    public final String path;
    public final DownloadListener listener;

    public DownloadTask(String url, String path, DownloadListener listener) {
        super();
        this.key = url;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public final void onFailure() {
        String url = this.key;
        if (this.listener != null) {
            // The listener hears of the failure first; the zero-expiry record then discards any
            // older copy at this path.
            this.listener.onError(url, new ValdelixException(28));
        }
        CacheInfo cacheInfo = new CacheInfo();
        cacheInfo.url = url;
        cacheInfo.path = this.path;
        cacheInfo.expireTime = 0L;
        CacheFileManager.addOrUpdate(cacheInfo, true);
    }

    @Override
    public final void onComplete() {
        // Unlike onFailure, the listener is not told.
        Logger2.log("########## Error: successed response not equals byte");
        CacheInfo cacheInfo = new CacheInfo();
        cacheInfo.url = this.key;
        cacheInfo.path = this.path;
        cacheInfo.expireTime = 0;
        CacheFileManager.addOrUpdate(cacheInfo, true);
    }

    @Override
    public final void handleResult(byte[] response) {
        String url = this.key;
        DownloadListener downloadHandler = this.listener;
        CRC32 crc = new CRC32();
        crc.update(response, 0, response.length);
        // Relies on CacheFileManager.init having set cacheDir.
        File file = new File(CacheFileManager.cacheDir + "/" + this.path);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(response);
            fos.flush();
        } catch (FileNotFoundException e) {
            // A write failure is reported and the index is left unchanged, so a previous entry for
            // this path survives.
            if (downloadHandler != null) {
                downloadHandler.onError(url, e);
            }
            return;
        } catch (IOException e2) {
            if (downloadHandler != null) {
                downloadHandler.onError(url, e2);
            }
            return;
        }
        CacheInfo cacheInfo = new CacheInfo();
        cacheInfo.url = url;
        cacheInfo.path = this.path;
        // Expiry is the current time in seconds plus expirySeconds; at 5000 s with the default
        // 864000 it is 869000.
        cacheInfo.expireTime = (new Date().getTime() / 1000) + CacheFileManager.expirySeconds;
        cacheInfo.size = file.length();
        // The checksum is the CRC32 value as a decimal string.
        cacheInfo.checksum = String.valueOf(crc.getValue());
        CacheFileManager.addOrUpdate(cacheInfo, true);
        if (downloadHandler != null) {
            downloadHandler.onDownloaded(cacheInfo.url, CacheFileManager.cacheDir + "/" + cacheInfo.path);
        }
    }
}
