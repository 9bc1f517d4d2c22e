/*
 * Runs one HTTP GET or POST on an AsyncTask background thread and hands the text result to a
 * shared HttpClientManager. The caller passes one String array: {url, body, cookie} for POST or
 * {url, cookie} for GET. HTTPS connections use a socket factory from an SSLContext built around
 * PinningTrustManager. The body, status code and busy flag are written to the manager under its
 * lock, and only while requestId still equals manager.currentRequestId, so output from a
 * superseded request is dropped. Failures go through HttpClientManager's error hooks with a code
 * chosen by exception type.
 */
package jp.obririx.prospia;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class HttpRequestTask extends AsyncTask {
  public final HttpClientManager manager;
  public boolean post = false;
  /**
   * Holds only this request's body; lines are joined with no separator because readLine drops
   * terminators, so "a", a newline and "b" are stored as "ab".
   */
  public final StringBuilder responseBody = new StringBuilder();
  /**
   * Compared with manager.currentRequestId before every write to the manager; once a newer id is
   * current, this task's results are not stored.
   */
  public final int requestId;
  public final SSLContext sslContext;

  public HttpRequestTask(HttpClientManager httpClientManager, boolean post, int requestId) {
    this.manager = httpClientManager;
    this.post = post;
    this.requestId = requestId;

    SSLContext ctx = null;
    try {
      var trustMgrs = new TrustManager[] {
          new PinningTrustManager(this)
      };

      ctx = SSLContext.getInstance("SSL");
      ctx.init(null, trustMgrs, null);
    } catch (NoSuchAlgorithmException | KeyManagementException e) {}

    sslContext = ctx;
  }

  @Override
  public final Object doInBackground(Object[] params) {
    // Only the first array in params is read; any further arrays are ignored.
    var urls = (String[][]) params;
    var isHttps = false;

    if (post) {
      var strUrl  = urls[0][0]; // URL
      var body    = urls[0][1]; // Params
      var cookie  = urls[0][2]; // Cookie

      URLConnection con = null;
      BufferedWriter writerPostData = null;
      OutputStream os = null;
      BufferedReader reader = null;

      try {
        URL url = new URL(strUrl);
        con = url.openConnection();
        HttpURLConnection httpConn = (HttpURLConnection) con;
        httpConn.setRequestMethod("POST");
        httpConn.setDoOutput(true); // POST parameter for POST

        if (con instanceof HttpsURLConnection) {
          var httpsConn = (HttpsURLConnection) con;
          // Replaces the default socket factory so the handshake is checked by
          // PinningTrustManager.
          httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
          isHttps = true;
        }

        httpConn.setDefaultUseCaches(false);  // Disable caching of request destination
        httpConn.setUseCaches(false);
        httpConn.setRequestProperty("Cache-Control", "no-cache");
        httpConn.setRequestProperty("User-Agent", HttpClientManager.getUserAgent());
        httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        // Waits up to 180 seconds to connect and 60 seconds between reads; a timeout surfaces as
        // an IOException subclass and so maps to code 10060.
        httpConn.setConnectTimeout(180 * 1000);
        httpConn.setReadTimeout(60 * 1000);

        // Set cookie
        HttpClientManager.setCookie(cookie, httpConn, isHttps);

        os = httpConn.getOutputStream();
        writerPostData = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writerPostData.write(body);
        writerPostData.flush();
        // The body has to be fully written and the stream closed before getResponseCode, which
        // sends the request and waits for the status line.
        writerPostData.close();
        os.close();

        // Get response body
        String line = null;
        int respCode;
        // Retry once when the first attempt fails
        try {
          respCode = httpConn.getResponseCode();
        } catch (IOException e) {
          respCode = httpConn.getResponseCode(); // ファイルが見つからない場合、こちらで例外発生
        }

        // getErrorStream is non-null only when the server answered with an error status and sent a
        // body, so error pages are read as the response instead of throwing; gzip decoding is
        // applied only on the success path.
        var isr = httpConn.getErrorStream();
        if (isr != null) {
          reader = new BufferedReader(new InputStreamReader(isr));
        } else {
          var stream = httpConn.getInputStream();
          // Wraps a fresh getInputStream call in GZIPInputStream when the manager reports that
          // Content-Encoding is gzip.
          if (HttpClientManager.isGzip(manager, httpConn.getContentEncoding())) {
            stream = new GZIPInputStream(httpConn.getInputStream());
          }
          reader = new BufferedReader(new InputStreamReader(stream));
        }

        while ((line = reader.readLine()) != null) {
          // Cancellation is checked once per line and reuses the IOException path, so a cancelled
          // POST is reported with code 10060 and a cancelled GET with 10030.
          if (isCancelled()) {
            throw new IOException("connection canceled");
          }
          responseBody.append(line);
        }

        // Appends to whatever the manager's buffer already holds rather than replacing it.
        synchronized (manager) {
          if (requestId == manager.currentRequestId) {
            manager.responseBuffer.append(responseBody);
          }
        }

        // 接続情報を更新
        synchronized (manager) {
          if (requestId == manager.currentRequestId) {
            manager.responseCode = respCode;
          }
        }
      } catch (ProtocolException e) {
        HttpClientManager.onRequestError(manager, requestId);
        HttpClientManager.setErrorCode(manager, 10050, requestId);
        HttpClientManager.setErrorMessage(manager, e.getMessage(), requestId);
      } catch (IOException e) {
        HttpClientManager.onRequestError(manager, requestId);
        HttpClientManager.setErrorCode(manager, 10060, requestId);
        HttpClientManager.setErrorMessage(manager, e.getMessage(), requestId);
      } catch (IllegalStateException e) {
        HttpClientManager.onRequestError(manager, requestId);
        HttpClientManager.setErrorCode(manager, 10070, requestId);
        HttpClientManager.setErrorMessage(manager, e.getMessage(), requestId);
      } finally {
        // Closing the writer closes os too; after a failed write neither was closed above.
        if (writerPostData != null) {
          try {
            writerPostData.close();
          } catch (IOException e) {
            // closing silently
          }
        }
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            // closing silently
          }
        }
      }

      // Runs after the try, so for the current request busy is cleared on success and after every
      // caught error alike.
      synchronized (manager) {
        if (requestId == manager.currentRequestId) {
          manager.busy = false;
        }
      }
    } else {
      var strUrl  = urls[0][0]; // URL
      var cookie  = urls[0][1]; // Cookie

      var con = (URLConnection) null;
      var isr = (BufferedReader) null;

      try {
        URL url = new URL(strUrl);
        con = url.openConnection();
        HttpURLConnection httpConn = (HttpURLConnection) con;
        httpConn.setRequestMethod("GET");

        if (con instanceof HttpsURLConnection) {
          var httpsConn = (HttpsURLConnection) con;
          httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
          isHttps = true;
        }

        // Unlike the POST path, no cache, User-Agent or Content-Type headers are set, and the body
        // is never gzip-decoded.
        httpConn.setConnectTimeout(180 * 1000);
        httpConn.setReadTimeout(60 * 1000);
        // Set cookie
        HttpClientManager.setCookie(cookie, httpConn, isHttps);

        String line = null;
        // For status 400 and above getInputStream throws, so GET error responses land in the
        // IOException branch with code 10030 instead of being read.
        int respCode = httpConn.getResponseCode();
        isr = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
        while ((line = isr.readLine()) != null) {
          if (isCancelled()) {
            throw new IOException("connection canceled");
          }
          responseBody.append(line);
        }

        synchronized (manager) {
          if (requestId == manager.currentRequestId) {
            manager.responseBuffer.append(responseBody);
          }
        }

        // 接続情報を更新
        synchronized (manager) {
          if (requestId == manager.currentRequestId) {
            manager.responseCode = respCode;
          }
        }
      } catch (MalformedURLException e) {
        HttpClientManager.onRequestError(manager, requestId);
        HttpClientManager.setErrorCode(manager, 10010, requestId);
        HttpClientManager.setErrorMessage(manager, e.getMessage(), requestId);
      } catch (ProtocolException e) {
        HttpClientManager.onRequestError(manager, requestId);
        HttpClientManager.setErrorCode(manager, 10020, requestId);
        HttpClientManager.setErrorMessage(manager, e.getMessage(), requestId);
      } catch (IOException e) {
        HttpClientManager.onRequestError(manager, requestId);
        HttpClientManager.setErrorCode(manager, 10030, requestId);
        HttpClientManager.setErrorMessage(manager, e.getMessage(), requestId);
      } catch (IllegalStateException e) {
        HttpClientManager.onRequestError(manager, requestId);
        HttpClientManager.setErrorCode(manager, 10040, requestId);
        HttpClientManager.setErrorMessage(manager, e.getMessage(), requestId);
      } finally {
        if (isr != null) {
          try {
            isr.close();
          } catch (IOException e) {
            // closing silently
          }
        }
      }

      // 接続終了
      synchronized (manager) {
        if (requestId == manager.currentRequestId) {
          manager.busy = false;
        }
      }
    }
    return null;
  }
}
