/*
 * Keeps an index of downloaded files under a private ValdelixCacheDir folder, saved as one line
 * per CacheInfo in cacheindex.txt. init must succeed first: it needs SdkConfig.appContext, loads
 * the index and prunes it, and until then saveIndex and addOrUpdate return false. Each index save
 * first drops entries whose file is gone or whose expiry has passed, deleting those files. init,
 * reset and addOrUpdate hold the INSTANCE lock while changing the shared list.
 */
package app.storage;

import android.content.Context;

import logging.Logger2;
import app.ads.internal.SdkConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;

public final class CacheFileManager {
    /**
     * Absolute folder path, set by init; null before it.
     */
    public static String cacheDir;
    /**
     * In-memory index; init replaces it wholesale, and later calls edit it in place.
     */
    public static ArrayList<CacheInfo> entry = new ArrayList<>();
    public static final CacheFileManager INSTANCE = new CacheFileManager();

    /**
     * Lifetime of a fresh download: 864000 seconds is 10 days.
     */
    public static long expirySeconds = 864000;
    /**
     * Set once the folder exists and before the index is read, so it stays true even if loading
     * fails.
     */
    public static boolean initialized;

    public static void init(){
        if(initialized){
            return;
        }
        Context context = SdkConfig.appContext;
        // Without an application context, init returns with initialized still false, so a later
        // call tries again.
        if(context == null){
            return;
        }
        File cacheDirectory =new File( context.getFilesDir().getParent()+ "/ValdelixCacheDir/");
        Logger2.log("StorageFileManager path:" + context.getFilesDir().getParent()+ "/ValdelixCacheDir/");
        cacheDir = cacheDirectory.getPath();
        if(!cacheDirectory.exists()){
            cacheDirectory.mkdirs();
            Logger2.log("########## StorageFileManager Dir Create. ##########");
        }
        initialized = true;
        ArrayList<CacheInfo> entry_tmp = new ArrayList<>();
        synchronized(INSTANCE) {
            File indexFile = new File(cacheDir + "/cacheindex.txt");
            // A missing or unreadable index starts an empty cache without pruning.
            if (!indexFile.canRead()) {
                entry = entry_tmp;
                return;
            }
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(indexFile)));
                String line;
                while ((line = br.readLine()) != null) {
                    CacheInfo info = parseLine(line);
                    if (info != null) {
                        entry_tmp.add(info);
                    }
                }
                br.close();
            } catch (IOException e) {
            }
            entry=entry_tmp;
            // Prunes straight after loading, so stale entries read from the file are dropped
            // before use.
            removeExpired();
        }
    }

    /** Drops every cached file and its index entry (the cached ads are no longer valid). */
    public static void reset(){
        // Initializes on demand; if that still fails, there is nothing to delete.
        init();
        if(!initialized){
            return;
        }
        synchronized(INSTANCE) {
            for (CacheInfo cache : entry) {
                new File(cacheDir + "/" + cache.path).delete();
            }
            entry.clear();
            saveIndex();
        }
        Logger2.log("########## StorageFileManager reset. ##########");
    }

    /**
     * Not locked itself. It is run by init inside its lock, and by saveIndex, which reset and
     * addOrUpdate call under the lock.
     */
    public static void removeExpired(){
        long now = new Date().getTime() / 1000;
        ListIterator<CacheInfo> it = entry.listIterator();
        while (it.hasNext()) {
            CacheInfo cache = it.next();
            // An entry whose file is missing is dropped whatever its expiry.
            if(!new File( cacheDir +"/"+ cache.path).exists()){
                Logger2.log("########## cacheFile not exists : " + cacheDir + "/" + cache.path);
                it.remove();
                continue;
            }
            long et = cache.expireTime;
            // Times are epoch seconds. A negative expiry never expires, while zero always counts
            // as expired, so a zero-expiry entry and its file vanish at the next prune. For
            // example, with now 5000 an expiry of 4999 is deleted and 5000 is kept.
            if (et >= 0 && et < now) {
                Logger2.log("########## cacheFile expired : " + cacheDir + "/" + cache.path);
                File f = new File(cacheDir + "/" + cache.path);
                try {
                    boolean result = f.delete();
                    if (result) {
                        Logger2.log("########## cacheFile expired file deleted : " + cacheDir + "/" + cache.path);
                    } else {
                        Logger2.log("########## cacheFile expired file delete unknown error : " + cacheDir + "/" + cache.path);
                    }
                } catch (SecurityException e) {
                    Logger2.log("########## cacheFile expired file delete security error : " + cacheDir + "/" + cache.path);
                }
                it.remove();
                continue;
            }
        }
    }

    /**
     * Returns null unless the line splits into exactly five fields. String.split drops trailing
     * empty strings, so a line with an empty checksum is rejected too. A non-numeric expiry or
     * size makes Long.parseLong throw NumberFormatException.
     */
    public static CacheInfo parseLine(String line){
        String str[] = line.split("::");
        if(str.length != 5){
            return null;
        }
        // undo the "::" escaping applied by serialize
        str[0] = str[0].replaceAll("%_:_:_%", "::");
        str[1] = str[1].replaceAll("%_:_:_%", "::");
        CacheInfo info = new CacheInfo();
        info.url = str[0];
        info.path = str[1];
        info.expireTime = Long.parseLong(str[2]);
        info.size = Long.parseLong(str[3]);
        info.checksum= str[4];
        return info;
    }

    /**
     * Fields are joined by :: after escaping any :: inside url and path, so parseLine can restore
     * them; for example, url a::b is written as a%_:_:_%b. Expiry, size and checksum are written
     * unescaped.
     */
    public static String serialize(CacheInfo info){
        String line = info.url.replaceAll("::","%_:_:_%")
                + "::" +
                info.path.replaceAll("::","%_:_:_%")
                + "::" +
                info.expireTime
                + "::" +
                info.size
                + "::" +
                info.checksum;
        return line;
    }

    /**
     * Rewrites the whole index after pruning; returns false when not initialized or when writing
     * throws.
     */
    public static boolean saveIndex(){
        if(!initialized){
            return false;
        }
        removeExpired();
        try {
            File file = new File(cacheDir + "/cacheindex.txt");
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));

            ListIterator<CacheInfo> it = entry.listIterator();
            while (it.hasNext()) {
                CacheInfo cache = it.next();
                out.write(serialize(cache));
                out.newLine();
            }
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps at most one entry per path. Entries with the same path but another url are removed;
     * the first with the same path and url is replaced in place and later ones removed; info is
     * appended when none matched. For example, [x/A, x/B, x/A] plus x/A leaves [x/A] holding the
     * new info. With commit, the index is saved and its result returned; otherwise only memory
     * changes.
     */
    public static boolean addOrUpdate(CacheInfo info, boolean commit){
        if(!initialized){
            return false;
        }
        boolean found = false;
        synchronized(INSTANCE) {
            ListIterator<CacheInfo> it = entry.listIterator();
            while (it.hasNext()) {
                CacheInfo cache = it.next();
                if (info.path.equals(cache.path)) {
                    if (!info.url.equals(cache.url)) {
                        it.remove();
                        Logger2.log("########## cacheInfo remove (deferent url) : " + cacheDir + "/" + cache.path + "(" + cache.url + ")");
                    } else {
                        if (!found) {
                            it.set(info);
                            found = true;
                            Logger2.log("########## cacheInfo found : " + cacheDir + "/" + cache.path + "(" + cache.url + ")");
                        } else {
                            it.remove();
                            Logger2.log("########## cacheInfo remove (duplicate) : " + cacheDir + "/" + cache.path + "(" + cache.url + ")");
                        }
                    }
                }
            }
            if (!found) {
                entry.add(info);
                Logger2.log("########## cacheInfo add : " + cacheDir + "/" + info.path + "(" + info.url + ")");
            }
            if (commit) {
                return saveIndex();
            }
            return true;
        }
    }
}
