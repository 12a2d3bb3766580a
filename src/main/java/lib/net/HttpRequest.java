/*
 * Blocking HTTP fetches that return either the raw response bytes or a decoded Bitmap, each giving
 * null on any exception. Both get their connection from HttpUtil, under different log tags. Both
 * are synchronized on the class and also lock m_lock, so only one fetch from this class runs at a
 * time.
 */
package lib.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpRequest
{
    HttpURLConnection m_http;

    static Object m_lock = new Object();

    //----------------------------------------------------------------
    // HTTP接続してバイナリを取得する
    //----------------------------------------------------------------
    public static synchronized byte[] getConnectBinary(String url)
    {
        // Holding m_lock as well as the class monitor makes getConnectBinary and getConnectBitmap
        // wait for each other.
        synchronized (m_lock) {
            byte[] bitmapBuffer = null;
            try {
                HttpURLConnection urlC = HttpUtil.getHttpConnection(url, "URL+B");
                urlC.connect();

                InputStream in = urlC.getInputStream();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until read returns -1, so a response body of any
                // length is collected whole.
                byte buf[] = new byte[1024];
                int sz;
                while ((sz = in.read(buf)) != -1) {
                    bos.write(buf, 0, sz);
                }
                in.close();

                urlC.disconnect();
                bitmapBuffer = bos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure yields null, including getInputStream throwing for an HTTP error
                // status.
                bitmapBuffer = null;
            }
            return bitmapBuffer;
        }
    }

    //----------------------------------------------------------------
    // HTTP接続して画像を取得する
    //----------------------------------------------------------------
    public static synchronized Bitmap getConnectBitmap(String url)
    {
        synchronized (m_lock)
        {
            Bitmap bitmap = null;
            try {
                HttpURLConnection urlC = HttpUtil.getHttpConnection(url, "URL+I");
                urlC.connect();

                // decodeStream returns null for a body that is not an image, so a null result
                // covers both network and decode failures.
                bitmap = BitmapFactory.decodeStream(urlC.getInputStream());

                urlC.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }
    }

    public static TrustManager[] getTrustManagerAllowAllCerts()
    {
          return new TrustManager[]{new X509TrustManager(){
              public X509Certificate[] getAcceptedIssuers()
              {
                    return null;
                  }
              public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }
              public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    }
          }};
      }
}
