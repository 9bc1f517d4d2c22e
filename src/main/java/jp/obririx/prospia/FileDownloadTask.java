/*
 * Downloads every DownloadItem in entries to its local path on a background thread, resuming
 * partial files and reporting progress to the DownloadManager held by holder. doInBackground
 * updates the byte counters, and each publishProgress makes onProgressUpdate copy them to the
 * manager. The same update copies the manager's stopRequested back into finished, which the read
 * loop polls. onPostExecute stores the result code and clears the manager's running flag and task.
 * Entries must be set before the task runs.
 */
package jp.obririx.prospia;

import android.os.AsyncTask;

import download.DownloadHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

public final class FileDownloadTask extends AsyncTask
{
    /**
     * Expected byte count of the file now being downloaded, taken from sizes.
     */
    public int currentSize = 0;
    /**
     * Per-entry sizes found in the first pass, indexed like entries.
     */
    public Integer[] sizes;
    /**
     * Bytes of the current file on disk so far, counting any resumed prefix.
     */
    public int fileBytes = 0;
    public long totalBytes = 0L;
    /**
     * Bytes done across all files, resumed ones included; copied to the manager on each progress
     * update.
     */
    public long doneBytes = 0L;
    public ArrayList entries;
    /**
     * Stop flag, set from the manager's stopRequested or when HttpClientManager 0 becomes busy; it
     * makes doInBackground return 1.
     */
    public boolean finished = false;
    public final DownloadHolder holder;

    public FileDownloadTask(DownloadHolder holder)
    {
        this.holder = holder;
    }

    /**
     * First pass sums the files' sizes; second pass downloads each file, resuming from any
     * existing partial file. Returns 0 on success, 1 on stop, or a negative error code.
     */
    @Override
    public final Object doInBackground(Object[] params)
    {
        int count = this.entries.size();
        // An empty list fails at once with -100.
        if (count == 0) return -100;
        this.sizes = new Integer[count];
        this.totalBytes = 0L;
        for (int j = 0; j < count; j++) {
            DownloadItem next = (DownloadItem)this.entries.get(j);
            this.sizes[j] = 0;
            // サーバサイドがサイズを知っている場合はそれを使用して数え上げ
            if (next.size > 0) {
                // A known size also means the file is fetched as numbered 1 MiB parts in the
                // second pass.
                this.sizes[j] = next.size;
                this.totalBytes += next.size;
                continue;
            }
            // サーバサイドがサイズを知らない場合は直接数え上げ(HEADリクエスト)
            String fileUrl = next.url;
            HttpURLConnection con = null;
            try {
                URL url = new URL(fileUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setUseCaches(false);
                con.setRequestProperty("Cache-Control", "no-cache");
                con.setConnectTimeout(180000); // 3 minutes
                con.setReadTimeout(60000); // 1 minutes
                con.setRequestProperty("Content-Type", "application/octet-stream");
                // Identity encoding keeps the body uncompressed, so the reported length is the
                // file's byte count.
                con.setRequestProperty("Accept-Encoding", "identity");
                // HEAD returns headers only, so the size is learned without downloading the body.
                con.setRequestMethod("HEAD");
                con.connect();
                int result = con.getResponseCode();
                // A failed HEAD fails the download as a failed GET would: -108 for a response
                // other than 200, -110 when the request throws.
                if (result == HttpURLConnection.HTTP_OK) {
                    int endLen = con.getContentLength();
                    this.sizes[j] = endLen;
                    this.totalBytes += endLen;
                }
                con.disconnect();
                if (result != HttpURLConnection.HTTP_OK) return -108;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return -110;
            } catch (ProtocolException e) {
                e.printStackTrace();
                return -110;
            } catch (IOException e) {
                e.printStackTrace();
                return -110;
            }
        }
        // 2GBを超える場合はエラーを返す
        if (this.totalBytes > Integer.MAX_VALUE) {
            // Per-file counters are ints, so a total beyond int range is refused before any
            // download starts.
            return -103;
        }
        // 全体の容量が0の場合はエラーを返す
        if (this.totalBytes == 0) return -101;

        // ダウンロード開始
        // ファイル単位の処理
        for (int j = 0; j < count; j++) {
            DownloadItem next = (DownloadItem)this.entries.get(j);
            String url = next.url;
            this.currentSize = sizes[j];
            this.fileBytes = 0;
            String localPath = next.path;
            File localFile = new File(localPath);
            // ファイル存在確認
            if (localFile.exists()) {
                // A partial file longer than expected is deleted and fetched again from 0;
                // otherwise its length is kept and the download resumes after it. The append
                // stream opened later recreates a deleted file.
                int existBytes = (int) localFile.length();
                if (existBytes > this.currentSize) {
                    // サイズが不正な場合はファイル削除
                    localFile.delete();
                }
                else {
                    this.fileBytes = existBytes;
                }
            }
            else {
                // ディレクトリの作成
                localFile.getParentFile().mkdirs();
                try {
                    // ファイルの作成
                    localFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return -105;
                }
            }
            // 空き容量確認
            if (localFile.getParentFile().getFreeSpace() < this.currentSize) {
                return -107;
            }
            // Resumed bytes count as done at once, so progress starts from them.
            this.doneBytes += this.fileBytes;

            // ダウンロード定型処理
            HttpURLConnection con = null;
            InputStream is = null;
            FileOutputStream fis = null;
            byte[] buffer = new byte[4096];
            int errorCode = 0;
            // Part size, 1 MiB (1,048,576 bytes), of the numbered part files.
            int maxFileBytes = 1048576;
            // A file already complete on disk skips the network entirely.
            if (this.fileBytes < this.currentSize) {
                try {
                    fis = new FileOutputStream(localPath, true);
                    while (this.fileBytes < this.currentSize) {

                        // 部分ファイルの分割処理
                        String requestUrl = url;
                        // Example: with 2,621,440 bytes on disk, part is 2 + 1 = 3, the URL ends
                        // in .003, and the first 524,288 bytes of that part are skipped.
                        int part = (this.fileBytes / maxFileBytes) + 1;
                        // When the size came from HEAD, the whole URL is fetched, so all the
                        // bytes on disk are skipped.
                        int skipBytesFirst = next.size > 0 ? this.fileBytes % maxFileBytes : this.fileBytes;
                        if (next.size > 0) {
                            requestUrl = url + "." + String.format("%03d", part);
                        }

                        try {
                            URL murl = new URL(requestUrl);
                            con = (HttpURLConnection) murl.openConnection();
                            con.setDefaultUseCaches(false);
                            con.setUseCaches(false);
                            con.setRequestProperty("Cache-Control", "no-cache");
                            con.setConnectTimeout(180000); // 3 minutes
                            con.setReadTimeout(60000); // 1 minutes
                            con.setRequestProperty("Content-Type", "application/octet-stream");
                            con.setRequestProperty("Accept-Encoding", "identity");
                            con.setRequestMethod("GET");
                            con.connect();
                            long doneBytesTmp;
                            int result = con.getResponseCode();

                            // Both 200 and 206 are accepted; any other status ends this file with
                            // -108.
                            if (result == HttpURLConnection.HTTP_OK || result == HttpURLConnection.HTTP_PARTIAL) {
                                is = con.getInputStream();
                                int read = 0;
                                while (this.fileBytes < this.currentSize) {
                                    // A request started on HttpClientManager 0 (ActionRunnable
                                    // sets busy) stops the download as a user stop would.
                                    if (HttpClientManager.getInstance(0).busy) {
                                        this.finished = true;
                                        break;
                                    }
                                    read = is.read(buffer);
                                    // Finished is checked again after the blocking read, so a stop
                                    // during the read discards what came back.
                                    if (this.finished) {
                                        break;
                                    }
                                    if (read > 0) {
                                        // 既に取得済みの部分は読み飛ばす
                                        if (skipBytesFirst > 0) {
                                            if (skipBytesFirst >= read) {
                                                skipBytesFirst -= read;
                                                continue;
                                            }
                                            read -= skipBytesFirst;
                                        }
                                        this.fileBytes += read;
                                        // Bytes beyond the expected size are not written; -102
                                        // later leads to the file being deleted.
                                        if (this.fileBytes <= this.currentSize) {
                                            fis.write(buffer, skipBytesFirst, read);
                                        } else {
                                            errorCode = -102;
                                            break;
                                        }
                                        doneBytesTmp = this.doneBytes + read;
                                    } else {
                                        // Only a whole 1 MiB part may end before the file does;
                                        // any other early end fails, or the same request repeats.
                                        if (next.size <= 0 || this.fileBytes % maxFileBytes != 0) errorCode = -110;
                                        break;
                                    }
                                    // DoneBytesTmp is always set here, because a read that returns
                                    // nothing leaves the loop first.
                                    this.doneBytes = doneBytesTmp;
                                    // Each chunk triggers onProgressUpdate on the UI thread, which
                                    // also refreshes finished.
                                    publishProgress(new Void[0]);
                                    if (skipBytesFirst > 0) {
                                        skipBytesFirst = 0;
                                    }
                                }
                            } else {
                                errorCode = -108;
                                break;
                            }
                        } catch (MalformedURLException e) {
                            // Any exception ends this file with -110 after the finally block
                            // closes the input stream.
                            e.printStackTrace();
                            errorCode = -110;
                        } catch (ProtocolException e) {
                            e.printStackTrace();
                            errorCode = -110;
                        } catch (IOException e) {
                            e.printStackTrace();
                            errorCode = -110;
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorCode = -110;
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                                is = null;
                            }
                        }
                        // ダウンロード中断
                        if (finished) {
                            break;
                        }
                        // Without an error or a stop, the outer loop requests the next part while
                        // bytes are still missing.
                        if (errorCode != 0) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    errorCode = -110;
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            // ダウンロード中断
            if (finished) return 1;
            if (errorCode == -108) return -108;
            if (this.fileBytes > currentSize) {
                // ダウンロードファイルが大きすぎる場合は削除
                File tmp = new File(localPath);
                tmp.delete();
                return -102;
            }
            // Any other shortfall, -110 errors included, returns -110; only an exact match moves
            // on to the next file.
            if (this.fileBytes != currentSize) {
                return -110;
            }
        }
        return 0;
    }

    @Override
    public final void onPostExecute(Object result) {
        Integer code = (Integer)result;
        DownloadHolder current = this.holder;
        ((DownloadManager)current.manager).result = code;
        // Errors map to state 2, while 0 (success) and 1 (stopped) are stored as the state itself;
        // result keeps the exact code.
        if(code.intValue() < 0) {
            ((DownloadManager)current.manager).state = Integer.valueOf(2);
        } else {
            ((DownloadManager)current.manager).state = code;
        }

        ((DownloadManager)current.manager).running = false;
        ((DownloadManager)current.manager).task = null;
        this.sizes = null;
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        DownloadManager manager = (DownloadManager)this.holder.manager;
        manager.totalBytes = this.totalBytes;
        manager.doneBytes = this.doneBytes;
        // Progress updates are the only point where a stop request reaches the download loop.
        this.finished = manager.stopRequested;
    }
}
