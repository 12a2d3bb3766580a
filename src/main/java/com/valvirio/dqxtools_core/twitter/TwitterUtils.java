/*
 * Keeps the Twitter access token in private SharedPreferences and hands out Twitter clients
 * configured with it. The token and its secret are each encrypted with AES/CBC, Base64-encoded and
 * stored under the TOKEN and TOKEN_SECRET keys. Loading reverses these steps, and hasAccessToken
 * is simply a load that yields non-null. The key is derived on every call by PBE from passWordStr
 * with DATA1 as the salt, and both directions use DATA2 as the IV. Encrypt and decrypt must
 * therefore keep the same constants, or stored tokens become unreadable.
 */
package com.valvirio.dqxtools_core.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

import main.Util;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterUtils {

    private static final String PREF_NAME        = "akdkdsd";
    private static final String TOKEN            = "jidfdsa";
    private static final String TOKEN_SECRET     = "klsdfhid";
    
    private static final byte[] DATA1 = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final byte[] DATA2 = new byte[] {0x60, (byte)0xF5, (byte)0x85, (byte)0x2A, (byte)0xB1, (byte)0xF6, 0x78, 0x67, (byte)0xCC, 0x63, 0x03, (byte)0xA7, (byte)0xB2, (byte)0xDC, 0x68, 0x58};
    private static final String passWordStr =  "PBE_PASSWORD_PLACEHOLDER";
    

    //暗号化アルゴリズム
    private static final String CRYPER_ALGORITM             = "AES/CBC/PKCS5Padding";

    //暗号化
	private static byte[] encrypt(byte[] data, SecretKey key)
									throws
									NoSuchAlgorithmException,
									NoSuchPaddingException,
									InvalidKeyException,
									InvalidAlgorithmParameterException,
									IllegalBlockSizeException,
									BadPaddingException {
		Cipher cipher = Cipher.getInstance(CRYPER_ALGORITM);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(DATA2));
		return cipher.doFinal(data);
	}

    //復号化
	private static byte[] decrypt(byte[] data, SecretKey key)
									throws
								    NoSuchAlgorithmException,
								    NoSuchPaddingException,
								    InvalidKeyException,
								    InvalidAlgorithmParameterException,
								    IllegalBlockSizeException,
								    BadPaddingException {
		Cipher cipher = Cipher.getInstance(CRYPER_ALGORITM);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(DATA2));
		return cipher.doFinal(data);
	}
    
    //暗号化キーを作成
    private static SecretKey generateKey()
    		throws NoSuchAlgorithmException,
    		InvalidKeySpecException{
		char passWordChar[] = passWordStr.toCharArray();
		// Uses salt DATA1, 4 iterations and key length ActivityBasea.B. Changing any of these, or
		// passWordStr, leaves previously stored tokens undecryptable.
		PBEKeySpec pbeKeySpec = new PBEKeySpec(passWordChar,
											   DATA1,
											   4,
											   ActivityBasea.B);
		// getInstance throws NoSuchAlgorithmException where this provider-qualified algorithm is
		// missing. The two string helpers catch it and return their input unchanged.
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
		return factory.generateSecret(pbeKeySpec);	
    }
	
	//暗号化文字列取得（失敗時は元の文字列を返す）
	private static String getEncryptedStr(String srcStr) {
    	String encryptedStr = srcStr;
    	
    	// A null input stays null, so a null token part is stored as null.
    	if (srcStr != null) {
	    	try{
	    		byte[] encryptedByte = null;
	    		SecretKey key = generateKey();
				encryptedByte = encrypt(srcStr.getBytes("UTF-8"), key);
				encryptedStr = Base64.encodeToString(encryptedByte, Base64.DEFAULT);
	        }catch (NoSuchAlgorithmException
	        		|NoSuchPaddingException
	        		|InvalidKeyException
	        		|InvalidAlgorithmParameterException
	        		|IllegalBlockSizeException
	        		|BadPaddingException
	        		|UnsupportedEncodingException
	        		|InvalidKeySpecException e) {
			}
    	}
		
		return encryptedStr;
	}

	//復号化文字列取得（失敗時は元の文字列を返す）
	private static String getDecryptStr(String secrettext) {
    	String decryptedStr = secrettext;
    	
    	if (secrettext != null) {
	    	try{
	    		byte[] decryptedByte = null;
	    		SecretKey key = generateKey();
	    		byte[] encryptedByte = Base64.decode(secrettext, Base64.DEFAULT);
	            decryptedByte = decrypt(encryptedByte, key);
	            decryptedStr = new String(decryptedByte, "UTF-8");
	        }catch (NoSuchAlgorithmException
	        		|NoSuchPaddingException
	        		|InvalidKeyException
	        		|InvalidAlgorithmParameterException
	        		|IllegalBlockSizeException
	        		|BadPaddingException
	        		|InvalidKeySpecException
	        		|UnsupportedEncodingException e) {
			}
    	}
        
		return decryptedStr;
	}
	//Twitterインスタンス取得
    public static Twitter getTwitterInstance(Context context) {
    	// Consumer key and secret come from string resources passed through Util.getReconstString.
    	// A new client is built on every call, and the stored token is attached only when one
    	// loads.
    	String consumerKey = Util.getReconstString(context.getString(R.string.twitter_consumer_key));
        String consumerSecret = Util.getReconstString(context.getString(R.string.twitter_consumer_secret));

        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        if (hasAccessToken(context)) {
            twitter.setOAuthAccessToken(loadAccessToken(context));
        }
        return twitter;
    }

    //アクセストークンを持っているかどうか
    public static boolean hasAccessToken(Context context) {
        // Runs the full decrypt path on every call.
        return loadAccessToken(context) != null;
    }

    //アクセストークンを読み込む
    public static AccessToken loadAccessToken(Context context){
        AccessToken accessToken = null;
        String decryptedTokenSecret = null;
    	String decryptedToken = null;
    	SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, 0);
    	
        if (preferences != null) {
        	String token = preferences.getString(TOKEN, null);
            String tokenSecret = preferences.getString(TOKEN_SECRET, null);
            // Both keys must be present. Because getDecryptStr returns its input on failure, a
            // value that cannot be decrypted still yields an AccessToken built from the raw stored
            // text.
            if (token != null && tokenSecret != null) {
            	decryptedToken = getDecryptStr(preferences.getString(TOKEN, null));
                decryptedTokenSecret = getDecryptStr(preferences.getString(TOKEN_SECRET, null));
                if (decryptedToken != null && decryptedTokenSecret != null) {
                	accessToken = new AccessToken(decryptedToken, decryptedTokenSecret);
                }
            }
        }
            	
        return accessToken;
    }
    
    //アクセストークンを保存
    public static void storeAccessToken(Context context,  AccessToken accessToken) {
    	String encryptedToken = null;
    	String encryptedTokenSecret = null;
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        
        // A null token writes null to both keys, after which loadAccessToken returns null.
        // TwitterOAuthActivity relies on this to wipe the token before authorising.
        if(accessToken!=null){
        	encryptedToken = getEncryptedStr(accessToken.getToken());
        	encryptedTokenSecret = getEncryptedStr(accessToken.getTokenSecret());
        	editor.putString(TOKEN, encryptedToken);
        	editor.putString(TOKEN_SECRET, encryptedTokenSecret);
        }
        else{
        	editor.putString(TOKEN, null);
        	editor.putString(TOKEN_SECRET, null);
        }
        
        // commit writes synchronously, so a hasAccessToken call right afterwards, as in delayFunc
        // or TwitterActivity.onResume, sees the new value.
        editor.commit();
    }
}
