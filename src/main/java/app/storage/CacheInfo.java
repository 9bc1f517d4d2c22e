/*
 * Index record: url, path under the cache folder, expiry seconds, size and checksum.
 */
package app.storage;

public final class CacheInfo {
    public long expireTime = 0;
    public String path = "path";
    public long size = 0;
    public String checksum = "sum";
    public String url = "url";
}
