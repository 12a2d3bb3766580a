/*
 * Builds configured, not yet connected HttpURLConnections; the caller must call connect. The short
 * overload reads the server number and session id from global state. Default headers are added for
 * https URLs, and for plain http only on servers 6 and 7. An https URL on any server other than 0
 * also replaces the process-wide default SSL socket factory. Every connection gets 30-second
 * timeouts and, when a global flag is set, a Connection: close header.
 */
package lib.net;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import lib.Sys;

import main.Def;
import main.GlobalData;
import main.SysData;
import main.Util;

//----------------------------------------------------------------
//通信ユーティリティ
//----------------------------------------------------------------
public class HttpUtil
{
    public  static HttpURLConnection getHttpConnection(String url, String tag) throws Exception
    {
        // The server number and session id are read at each call, so every connection uses their
        // current values.
        return getHttpConnection(url, SysData.m_ServerNo, GlobalData.inst().m_SessionID, tag);
    }
    public static HttpURLConnection getHttpConnection(String url, int serverNo, String sessionId, String tag) throws Exception
    {
        boolean  isSetDefaultHeader = false;
        // A malformed URL throws here, before any header or socket-factory change, and the
        // exception goes to the caller.
        URL urlHttp = new URL(url);
        // indexOf finds the text anywhere in the string, so an http URL that carries "https:" in
        // its query also takes this branch.
        if(url.indexOf("https:")!=-1)
        {
            isSetDefaultHeader = true;
            // Server 0 keeps whatever default socket factory is already installed.
            if(serverNo !=0){
                trustAllHosts();
            }
        }
        else
        {
            switch(serverNo)
            {
                case 6:
                case 7:
                    isSetDefaultHeader = true;
                    break;
                default:
                    break;
            }
        }

        // openConnection does not connect, which is why headers and timeouts can still be set
        // below.
        HttpURLConnection connection = (HttpURLConnection)urlHttp.openConnection();

        //デフォルトヘッダーの設定
        if(isSetDefaultHeader)
        {
            setDefaultHeader(connection, sessionId);
            // The tag gains "+H" when default headers were added; for example "URL+B" is logged as
            // "URL+B+H".
            Sys.LogDebug(tag+"+H",url);
        }else
        {
            Sys.LogDebug(tag ,url);
        }

        // Both values are in milliseconds: 30 * 1000 gives 30 seconds each for reading and
        // connecting.
        connection.setReadTimeout(30 * 1000);
        connection.setConnectTimeout(30 * 1000);

        if(GlobalData.inst().m_IsHttpConnectionClose)
        {
            // Asks for the connection to be closed after the response instead of kept alive for
            // reuse.
            connection.setRequestProperty("Connection", "close");
        }
        return connection;
    }

    private static void setDefaultHeader(HttpURLConnection connection, String sessionId)
    {
        //全般
        connection.setRequestProperty("User-DeviceInfo", Util.getDeviceInfo());
        connection.setRequestProperty("X-Smile-3DS-SESSIONID", sessionId);
        connection.setRequestProperty("X-Smile-IOS-DEVICEID", GlobalData.m_registrationId);
        connection.setRequestProperty("X-Smile-IOS-CLIENT-VERSION", GlobalData.m_ClientVersion);
        connection.setRequestProperty("X-Smile-IOS-CLIENT-TYPE", "1");

        //ｊｓｏｎ圧縮する
        if(GlobalData.inst().m_IsJsonCompressed)
        {
            // Sent with an empty value, so only the header's presence carries meaning.
            connection.setRequestProperty("X-Smile-COMPRESS-REQUEST", "");
        }

        //開発環境
        if(Def.DEV_MODE)
        {
            connection.setRequestProperty("X-Smile-IOS-DEVELOPMENT", "1");
        }
    }

    private static void trustAllHosts()
    {
        // Install an SSL context that validates certificate chains with the platform defaults
        try
        {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            // Sets a global default that affects every HttpsURLConnection created afterward, not
            // just the current one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e)
        {
            // A failure is only printed; the caller still gets its connection with the previous
            // socket factory in place.
            e.printStackTrace();
        }
    }

    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };
}
