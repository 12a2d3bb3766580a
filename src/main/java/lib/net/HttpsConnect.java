/*
 * Wraps one HttpURLConnection per instance, built by HttpUtil from a URL, server number and
 * session ID, and turns one request on it into a JSON string, a byte array or a Bitmap. connect()
 * is the main path. It may return a developer override, or it sets up POST, connects, writes form
 * fields and reads the body. When the response carries the X-Smile-COMPRESSED header, the body is
 * decompressed with Jsnappy. Failures become a small JSON object holding a resultCode. Headers
 * must be added before any request call, and the static m_lock makes connect, getBitmap and
 * getConnectBitmap run one at a time across all instances.
 */
package lib.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.debug.DebugBreakJsonActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lib.Sys;
import lib.snappy.Buffer;
import lib.snappy.Jsnappy;

import main.Def;
import main.GlobalData;
import main.SysData;

public class HttpsConnect 
{
    /**
     * Connection created in the constructor and used by every request method; it stays null if
     * creation threw.
     */
    HttpURLConnection m_http;
    byte[] transferedData;
    
    /**
     * Static monitor shared by all instances and by the static bitmap helper, so only one locked
     * request runs in the process at a time.
     */
    static Object m_lock = new Object();

//======================================================================================
//
//      Constructor
//
//======================================================================================
    public HttpsConnect(int n_serverNo, String n_url, String n_sid)
    {
   		try
		{
			// Exceptions are only printed, which leaves m_http null for the later calls.
			m_http = HttpUtil.getHttpConnection(n_url, n_serverNo, n_sid, "URL");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
	}
    
    public HttpsConnect(String n_url)
    {
   		try
		{
			// Same as the other constructor, but the server number and session ID are read from
			// SysData and GlobalData when the object is constructed.
			m_http = HttpUtil.getHttpConnection(n_url, SysData.m_ServerNo, GlobalData.inst().m_SessionID, "URL");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
	}
    
    //======================================================================================
    //
    //      getConnectBitmap
    //      URL から画像を読み込み専用
    //
    //======================================================================================
        public synchronized static Bitmap getConnectBitmap(String url)
        {
        	
        	// Holds both the class monitor and m_lock, so this waits for any connect or getBitmap
        	// in progress on any instance.
        	synchronized (m_lock) {
				Bitmap bmp=null;
        		
        		try
        		{
        			// Uses the HttpUtil overload without server number or session, with the
        			// "URL+I" tag.
        			HttpURLConnection http = HttpUtil.getHttpConnection(url, "URL+I");
        			
                    http.connect();

                    //Bitmap取得
                	bmp=BitmapFactory.decodeStream(http.getInputStream());
                	http.disconnect();
        		} catch( Exception e ) { }
        		
        		// Null when the request throws or BitmapFactory cannot decode the stream;
        		// exceptions are swallowed, and disconnect is skipped when one occurs.
        		return bmp;
			}
        }
        
//======================================================================================
//
//      getOffsetByte
//      Javaオブジェクトのオフセット値取得
//
//======================================================================================
    private int getOffsetByte( byte[] data )
    {
    	// Number of leading bytes to skip in decompressed data before it is read as text; 0 means
    	// the data is used from its start.
    	int offset = 0;
    	
    	// The first four bytes match the header that Java object serialization streams begin with.
    	// A fifth byte is required because byte 4 is inspected below.
    	if( data.length >= 5 &&
    		data[0] == (byte)0xac &&
    		data[1] == (byte)0xed &&
    		data[2] == (byte)0x00 &&
    		data[3] == 0x05 )
    	{
    		// Masking with 8 leaves only 0 or 8, so bit 3 of the fifth byte alone selects between
    		// the two offsets. For example, 0x7A & 8 gives 8, and that result is compared with
    		// ActivityBasea.C.
    		if( ((int)data[4] & 8) == ActivityBasea.C )
    		{
    			offset = ActivityBasea.P;
    		}
    		else
    		{
    			offset = 7;
    		}
    	}

        return offset;
    }

    /**
     * Returns the platform default TrustManagerFactory's managers, initialised with a null
     * KeyStore so the system default trust store is used. A checked GeneralSecurityException is
     * rethrown unchecked as IllegalStateException.
     */
    public static TrustManager[] getTrustManagerAllowAllCerts()
    {
        try
        {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Captured once when the class loads.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

  	/**
  	 * Forwards every call to the platform default verifier captured above, so it accepts exactly
  	 * what that verifier accepts.
  	 */
  	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier()
    {

        public boolean verify(String hostname, SSLSession session)
        {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }

    };

    /**
     * True only for a non-empty string made entirely of hex digits, because the ^ and $ anchors
     * make find() cover the whole string. For example, "1a2F" gives true, while "12g" and "" give
     * false.
     */
    private boolean hexCheck(String hex)
    {
        Pattern p = Pattern.compile("^[0-9A-Fa-f]+$");
        Matcher m = p.matcher(hex);
        return m.find();
    }


//======================================================================================
//
//      addHeader
//      ヘッダの追加
//
//======================================================================================
    public void addHeader(String key, String value)
    {
    	// Must run before connect(), since HttpURLConnection rejects request properties once it is
    	// connected.
    	m_http.setRequestProperty(key, value);
    }
    
        
//======================================================================================
//
//      connect
//      接続サーバに対しGET/POST要求を出す
//
//======================================================================================
	@SuppressLint("DefaultLocale")
    public synchronized String connect(String method, String... key_value )
    {
		// Returns the response body, a developer override, or a JSON object of the form
		// {"resultCode":N} describing the failure.
		synchronized (m_lock) {
			
			boolean b_post = false;
			String str_line;
			InputStream is = null;
			BufferedReader br = null;
			
			b_post = method.equals("POST");
			// Default result, used for any failure that is not given a more specific code below.
			String errmsg = String.format("{\"resultCode\":%d}", 101000);
			
			// Start time for the dev-mode statistics recorded once the input stream opens.
			long start_time = System.currentTimeMillis();
			
			// 開発者用デバッグ
			if (Def.DEV_MODE) {
				// One-shot override: the pending string is cleared before it is returned, so only
				// this call gets it and no request is sent.
				if (Def.DEBUG_JSON!=null){		// 暫定（Json上書き）デバッグ用
					String ret= Def.DEBUG_JSON;
					Def.DEBUG_JSON= null;
					return ret;
				}
				// JSON上書き
				int i,k;
				// Finds the first active debug entry whose parameters match this request's path; a
				// match returns its JSON without using the network.
				if (DebugBreakJsonActivity.JSON_DATA_LIST.size()!=0){
					String befUrl = new String();
					String url = m_http.getURL().getPath();
					String[] path = url.split("/");
					// path2 is the URL path with its second segment removed. For example,
					// "/api/user/1A2B" splits into ["", "api", "user", "1A2B"], giving ["",
					// "user", "1A2B"]. With two or fewer pieces, path2 is left holding nulls.
					String[] path2 = new String[path.length-1];
					if (path.length>2){
						path2[0]= path[0];
						for (i=2; i < path.length; i++){
							path2[i-1]=path[i];
						}
					}
					int jsonDataCnt = DebugBreakJsonActivity.JSON_DATA_LIST.size();
					boolean continueFlg;
					for (i=0; i<jsonDataCnt; i++){
						DebugBreakJsonActivity.JsonData data = DebugBreakJsonActivity.JSON_DATA_LIST.get(i);
						// 有効なものだけ検索
						if (!data.active){
							continue;
						}
						// パラメータサイズが異なるものは対象外
						if (data.params.length!=path2.length){
							continue;
						}
						// １番目以降を比較
						continueFlg = true;
						// "@" requires a hex segment, "*" accepts any segment, and anything else
						// must equal the segment exactly. For example, params ["x","user","@"]
						// match ["", "user", "1A2B"].
						for (k=1; k<data.params.length; k++){
							// 比較データが@（hex）の場合
							if (data.params[k].equals("@")){
								if (!hexCheck(path2[k])){	//hexでない場合
									// ブレーク
									continueFlg = false;
									break;
								}
							}else{
								// *の場合は不問、通す
								if (data.params[k].equals("*")) continue;
								// 続行
								if (!data.params[k].equals(path2[k])) {
									// ブレーク
									continueFlg = false;
									break;
								}
							}
						}
						// An entry counts as a hit only if the comparison loop finished without a
						// mismatch.
						if (continueFlg==false) continue;
						
						Sys.LogDebug("HttpsConnect: connect()",  "@@@@@@@@@@@@@@@@@@@@ "+data.server_program+" IS OVERWRITTEN @@@@@@@@@@@@@@@@@@@@" );
						return (data.json);	//ヒットした
						
					}
					// 該当無し
				}
			}
			
	    	try
	    	{
	    		// GET is the connection default, so only POST sets the method and enables output;
	    		// both must happen before connect().
	    		if(b_post)
	    		{
	    			m_http.setRequestMethod(method);
				    m_http.setDoOutput(true);
	    		}
	    		
			    m_http.connect();
	    	}
	    	catch (UnknownHostException e)
	    	{
				Sys.LogDebug("HTTP InputStreamReader Exception",  e.toString() );
				// A failed host lookup maps to 101004, and any other connect failure maps to
				// 101002.
				errmsg = String.format("{\"resultCode\":%d}", 101004);
				return( errmsg );
	    	}
	    	catch (Exception e)
	    	{
				Sys.LogDebug("HTTP InputStreamReader Exception",  e.toString() );
				errmsg = String.format("{\"resultCode\":%d}", 101002);
				return( errmsg );
	    	}
	    	
	    	try
	    	{
	    		if(b_post)
	    		{
				    // The body is written as form fields split on "=" and joined by "&". For
				    // example, key_value {"id=5","name=x"} sends "id=5&name=x".
				    OutputStreamWriter outputStream = new OutputStreamWriter(m_http.getOutputStream());
				    int i;
				    
				    for( i=0; i<key_value.length; i++ )
				    {
				    	if( i != 0 )
				    		outputStream.write("&");
				    		
				    	String[] para = key_value[i].split("=");
				    	
				    	if( para.length > 1 )
				    	{
				    		Sys.LogDebug("URL POST", para[0] +"="+ para[1] );
				    		outputStream.write( para[0] +"="+ para[1] );
				    	}
				    }
				    
				    outputStream.flush();
					outputStream.close();
	    		}

				// Accumulates the response line by line, adding "\n" after each line, so a
				// non-empty result ends with a newline.
				String str_read = new String();
				
				int offset = 0;
	    		
	    		try
	    		{
	                is = m_http.getInputStream();
				    if( Def.DEV_MODE )
				    {
				    	// Dev mode only: the time from entering connect() to an open input stream
				    	// is folded into the running max, min and total in GlobalData.
				    	long time = System.currentTimeMillis() - start_time;
				    	if( GlobalData.inst().m_JsonCompress_Com_MaxTime < time )
				    	{
				    		GlobalData.inst().m_JsonCompress_Com_MaxTime = time;
				    	}
				    	
				    	if( time < GlobalData.inst().m_JsonCompress_Com_MinTime )
				    	{
				    		GlobalData.inst().m_JsonCompress_Com_MinTime = time;
				    	}
	
				    	GlobalData.inst().m_JsonCompress_Com += time;
				    }
	    		}
	    		catch (Exception e)
				{
		    		Sys.LogDebug("HTTP InputStreamReader Exception",  e.toString() );
		    		
			    	try
			    	{
				    	// Reading the status can itself throw; the exception type caught below
				    	// decides which code is returned.
				    	int responseCode = m_http.getResponseCode();
		    			is = m_http.getErrorStream();
		    			// A missing error stream is replaced by an empty one so the logging loop
		    			// still runs.
		    			if( is == null )
		    			{
		    				is = new ByteArrayInputStream( new byte[0] );
		    			}
			    		br = new BufferedReader(new InputStreamReader( is ));
					    		
						while (( str_line = br.readLine() ) != null ) 
						{
							str_read += str_line +"\n";
						}
						
						br.close();
			    		
				    	Sys.LogDebug("HTTP ErrorStream",  str_read );
				    	
				    	// The HTTP status is placed after "100", padded to three digits. For
				    	// example, 404 gives {"resultCode":100404}. The error body is only logged.
				    	return( String.format("{\"resultCode\":100%03d}", responseCode) );
			    	}
			    	catch (SocketTimeoutException e1)
			    	{
			    		Sys.LogDebug("HTTP getResponseCode Exception",  e1.toString() );
			    		errmsg = String.format("{\"resultCode\":%d}", 101003);
						return( errmsg );
			    	}
			    	catch (FileNotFoundException e2)
			    	{
			    		Sys.LogDebug("HTTP getResponseCode Exception",  e2.toString() );
			    		errmsg = String.format("{\"resultCode\":%d}", 101000);
						return( errmsg );
			    	}
			    	catch (EOFException e3)
			    	{
				    	Sys.LogDebug("HTTP getResponseCode Exception",  e3.toString() );
				    	
				    	// 接続が切断されたことを記録する
						GlobalData.inst().m_IsHttpConnectionClose = true;
			    		
			    		errmsg = String.format("{\"resultCode\":%d}", 101000);
						return( errmsg );
			    	}
			    	catch (IOException e4)
			    	{
		    			Sys.LogDebug("HTTP getResponseCode Exception",  e4.toString() );
		    			
		    			// indexOf > 0 holds when "authentication" appears after the first
		    			// character of the text; that case returns 100401, and every other case
		    			// returns 101000.
		    			if( e4.toString().indexOf("authentication") > 0 )
		    			{
		    				errmsg = String.format("{\"resultCode\":%d}", 100401);
		    			}
		    			
		    			return( errmsg );
			    	}
				}

				// A compressed body is read fully into memory and decompressed. The leading bytes
				// counted by getOffsetByte are cut off, and the rest is read as text. A plain body
				// is read straight from the stream.
				if( isCompressedJson(m_http) )
				{
				    if( Def.DEV_MODE )
				    {
				    	long start = System.currentTimeMillis();
				    	
				    	// Dev-mode version of the same decoding, which also records the input
				    	// size, the text size, the read time and the total decode time in
				    	// GlobalData.
				    	byte[] inputData = getBytesUsingChannel( is );
				    	
				    	GlobalData.inst().m_JsonCompress_InputBytes = inputData.length;
				    	
				    	long time = System.currentTimeMillis() - start;
				    	
				    	if( GlobalData.inst().m_JsonCompress_Base64_MaxTime < time )
				    	{
				    		GlobalData.inst().m_JsonCompress_Base64_MaxTime = time;
				    	}
				    	
				    	if( time < GlobalData.inst().m_JsonCompress_Base64_MinTime )
				    	{
				    		GlobalData.inst().m_JsonCompress_Base64_MinTime = time;
				    	}
	
				    	GlobalData.inst().m_JsonCompress_Base64 += time;
				    	
				    	Buffer buf = Jsnappy.decompress( inputData );
				    	offset = getOffsetByte( buf.getData() );
				    	
				    	// For example, 1000 decompressed bytes with an offset of 7 leave 993 bytes
				    	// of text.
				    	GlobalData.inst().m_JsonCompress_OriginalBytes = buf.getLength() - offset;
				    	
				    	byte[] origData = new byte[buf.getLength() - offset];
				    	System.arraycopy( buf.getData(), offset, origData, 0, buf.getLength() - offset );
				    	
						br = new BufferedReader( new InputStreamReader( new ByteArrayInputStream( origData ) ));

				    	long total = System.currentTimeMillis() - start;
				    	
				    	if( GlobalData.inst().m_JsonCompress_Decode_MaxTime < total )
				    	{
				    		GlobalData.inst().m_JsonCompress_Decode_MaxTime = total;
				    	}
				    	
				    	if( total < GlobalData.inst().m_JsonCompress_Decode_MinTime )
				    	{
				    		GlobalData.inst().m_JsonCompress_Decode_MinTime = total;
				    	}

				    	GlobalData.inst().m_JsonCompress_Decode += total;

				    	Sys.LogDebug("JSON", "***** COMPRESSED ***** ");
				    	Sys.LogDebug("JSON", "*** Input: "+ inputData.length +" Original: "+ origData.length +" ***");
				    	Sys.LogDebug("JSON", "*** TIME Total:"+ total +"[ms]  arrayTime: "+ time +"[ms] ***** ");
				    }
				    else
				    {
			    		Buffer buf = Jsnappy.decompress( getBytesUsingChannel( is ));
			    		offset = getOffsetByte( buf.getData() );
			    		
				    	byte[] orgData = new byte[buf.getLength() - offset];
				    	System.arraycopy( buf.getData(), offset, orgData, 0, buf.getLength() - offset );

					    br = new BufferedReader( new InputStreamReader( new ByteArrayInputStream( orgData ) ));
				    }
				}
				else
				{
				    if( Def.DEV_MODE )
				    {
				    	long time = System.currentTimeMillis();
				    	
				    	br = new BufferedReader( new InputStreamReader( is ));

				    	time = System.currentTimeMillis() - time;
				    	
				    	if( GlobalData.inst().m_JsonCompress_Decode_MaxTime < time )
				    	{
				    		GlobalData.inst().m_JsonCompress_Decode_MaxTime = time;
				    	}
				    	
				    	if( time < GlobalData.inst().m_JsonCompress_Decode_MinTime )
				    	{
				    		GlobalData.inst().m_JsonCompress_Decode_MinTime = time;
				    	}

				    	GlobalData.inst().m_JsonCompress_Decode += time;
				    	
				    	// Uncompressed responses have no separate read step, so the read-time
				    	// statistics are reset to zero.
				    	GlobalData.inst().m_JsonCompress_Base64_MaxTime = 0;
				    	GlobalData.inst().m_JsonCompress_Base64_MinTime = 0;
				    	GlobalData.inst().m_JsonCompress_Base64 = 0;
				    	
				    	Sys.LogDebug("JSON", "***** NON-COMPRESS ***** ");
				    	Sys.LogDebug("JSON", "*** TIME Total:"+ time +"[ms] ***** ");
				    }
				    else
				    {
		    		    // InputStreamReader without a charset argument decodes with the platform
		    		    // default charset, as in the other branches.
		    		    br = new BufferedReader( new InputStreamReader( is ));

				    }
				}
				
				// Lines are rejoined with "\n", whatever line endings the body used.
				while (( str_line = br.readLine() ) != null ) 
				{
					str_read += str_line +"\n";
				}
				
				br.close();
				// The connection is disconnected only on this success path; the error returns
				// above do not call disconnect.
				m_http.disconnect();
				
				return str_read;
			}
	    	catch (Exception e)
	    	{
	    		Sys.LogDebug("HTTP Exception",  e.toString() );
	    		// Any failure while writing, decompressing or reading ends here with the generic
	    		// 101000.
	    		errmsg = String.format("{\"resultCode\":%d}", 101000);
			}

			return( errmsg );
		}
    }

	/**
	 * Reads the whole response body into a byte array in ActivityBasea.T-byte chunks and returns
	 * null on any exception. Unlike connect, it takes no m_lock and does not disconnect.
	 */
	public byte[] getBinary(String method, String... key_value) {
		byte[] ret = null;
		try {
			m_http.connect();
			InputStream is = m_http.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buf = new byte[ActivityBasea.T];
			for (;;) {
				// read returns -1 only at end of stream; other counts are copied as they come.
				int size = is.read(buf);
				if (size == -1) {
					break;
				}
				os.write(buf, 0, size);
			}
			is.close();
			ret = os.toByteArray();
		} catch (Exception e) {
			Sys.LogDebug("HTTP Exception",  e.toString() );
		}
		
		return ret;
	}

//======================================================================================
//
//      getBitmap
//      URL から画像を読み込み専用
//
//======================================================================================
    public synchronized Bitmap getBitmap(String method, String... key_value )
    {
		// Shares m_lock with connect, so image loads and JSON requests never overlap.
		synchronized (m_lock) {
			Bitmap bmp=null;
			
			try
			{
				m_http.connect();
	
            	bmp=BitmapFactory.decodeStream(m_http.getInputStream());
            	
	            m_http.disconnect();
			}
			catch (Exception e)
			{
				Sys.LogDebug("HTTP Exception",  e.toString() );
			}
			
			// Null when the request fails or the stream cannot be decoded as an image.
			return( bmp );
		}
    }


//======================================================================================
//
//      getBytesUsingChannel
//      InputStream の内容をすべてバイト配列に読み込む
//
//======================================================================================
	public byte[] getBytesUsingChannel(InputStream pStream) throws IOException
	{
		// Copies the whole stream into memory through channels, using a direct buffer of
		// ActivityBasea.T bytes.
		ReadableByteChannel channel = Channels.newChannel( pStream );
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		WritableByteChannel writableByteChannel = Channels.newChannel(byteArrayOutputStream);
		
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(ActivityBasea.T);
		
		while( true )
		{
			// clear() before each read resets position and limit, and flip() afterwards limits the
			// write to the bytes just read.
			byteBuffer.clear();
			
			// Only a negative count means end of stream; a zero-byte read writes nothing and loops
			// again.
			if( channel.read(byteBuffer) < 0 )
			{
				break;
			}
			
			byteBuffer.flip();
			writableByteChannel.write(byteBuffer);
		}
		
		writableByteChannel.close();
		// Closing a channel made by Channels.newChannel also closes the InputStream it wraps.
		channel.close();
		
		return byteArrayOutputStream.toByteArray();
	}

//======================================================================================
//
//      isCompressedJson
//      ダウンロード時に json圧縮されているかを判定する
//
//======================================================================================
	public boolean isCompressedJson( HttpURLConnection pHttp )
	{
		// Only the presence of the header key matters, not its value. The comparison is
		// case-sensitive, and the status-line entry, whose key is null, never matches.
		for ( Entry<String, List<String>> header : pHttp.getHeaderFields().entrySet() )
		{
			if ("X-Smile-COMPRESSED".equals(header.getKey()))
			{
				return true;
			}
		}
		
		return false;
	}

}
