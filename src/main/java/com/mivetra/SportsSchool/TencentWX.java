/*
 * Runs WeChat OAuth login for a game activity. Init registers the app with the SDK and keeps the
 * activity, and Login sends an authorization request. The code that comes back is passed to
 * GetAccessToken, which exchanges it over HTTP on a background thread. SetSlefData turns each
 * token response into one JSON object holding openid, token, unionid and expiry, and saves the
 * refresh_token in private SharedPreferences. CheckAutorVaild and RefreshSession reuse that saved
 * token to test or renew the session, and Logout clears it. Init must run first, because every
 * other method uses WXapi or m_MainActivity.
 */
package com.mivetra.SportsSchool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TencentWX 
{
	private static String TAG="unity";
	/** Instance of interface with WeChat */
	public static IWXAPI WXapi;
	
	/**
	 * 腾讯微信应用ID
	 */
	private static String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Only GetAccessToken uses this, when it exchanges an authorization code.
	 */
	private static String App_Secret = "YOUR_WECHAT_APP_SECRET";

	/** 微信网页接口的根地址，可用系统属性wechat.api另行指定 */
	private static final String API_ROOT = "https://api.weixin.qq.com";

	/** 游戏主Activity */
	private static Activity m_MainActivity;

	/**
	 * 初始化腾讯微信的登录接口，
	 */
	public static void Init(Activity activity)
	{
		Log.i(TAG, "TencentWX Init");
		WXapi = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		WXapi.registerApp(APP_ID);
		// SaveRefreshToken and GetRefreshToken open preferences through this activity, so they
		// throw NullPointerException if called before Init.
		m_MainActivity = activity;
	}

	/**
	 * 腾讯微信平台登录
	 */
	public static void Login() 
	{
		Log.i(TAG, "TencentWX Login");
		// Registering again before each request means a Login that follows Logout's unregisterApp
		// still goes out on a registered API.
		WXapi.registerApp(APP_ID);
		SendAuth.Req req=new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "ocean_wx_test";
		WXapi.sendReq(req);
	}

	/**
	 * 腾讯微信退出登录
	 */
	public static void Logout() 
	{
		Log.i(TAG, "TencentWX Logout");
		WXapi.unregisterApp();
		// Storing an empty string instead of removing the key makes GetRefreshToken return "", so
		// later checks skip the network call.
		SaveRefreshToken("");
	}
	
    /**
     * 在进行微信SDK登录认证之前，用保存的refresh_token检测授权是否仍然有效。
     */
	public static boolean CheckAutorVaild()
    {
    	// Stays false unless the response is 200 and its JSON has no errcode. A missing token,
    	// another status, a parse error or a network failure all leave it false.
    	boolean res = false;
        try
        {
            String ref_token = GetRefreshToken();
            if (ref_token != null && !ref_token.isEmpty())
            {            	
            	URL url = new URL(System.getProperty("wechat.api", API_ROOT) + "/sns/oauth2/refresh_token?appid=" + APP_ID + "&grant_type=refresh_token&refresh_token=" + ref_token);  
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
		        conn.setRequestMethod("GET");
		        // The request blocks the calling thread for up to 5000 ms to connect and 5000 ms
		        // to read. Unlike GetAccessToken, it starts no thread of its own.
		        conn.setConnectTimeout(5000);
		        conn.setReadTimeout(5000);
		        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
		        {
		        	//得到了返回值一个inputstream
		            InputStream inStream = conn.getInputStream();
		            byte[] data = readStream(inStream);
		            String html = new String(data);
		            JSONObject json = new JSONObject(html);
		            // Only the presence of errcode is checked here, and nothing from this response
		            // is stored.
		            if (json.has("errcode"))
		            {
		            	Log.e(TAG, "TencentWX CheckAutorVaild: 授权无效，需要重新授权！");
		            }
		            else
		            {
		            	res = true;
		            	Log.d(TAG, "TencentWX CheckAutorVaild: 有效授权，不需要再授权！");
		            }
		        }
            }
        }
        catch (Exception ex)
        {
        	Log.e(TAG, "TencentWX CheckAutorVaild: 检测是否授权错误！" + ex.toString());
        }
    	return res;
    }

    /**
     * 通过保存的refresh_token刷新票据，失败时返回null
     */
    public static JSONObject RefreshSession()
    {
    	// Stays null on any failure. On success it holds SetSlefData's unified object, and
    	// SetSlefData has already saved the new refresh_token.
    	JSONObject res = null;
    	try 
    	{
    		String ref_token = GetRefreshToken();
            if (ref_token != null && !ref_token.isEmpty())
            {            	
            	URL url = new URL(System.getProperty("wechat.api", API_ROOT) + "/sns/oauth2/refresh_token?appid=" + APP_ID + "&grant_type=refresh_token&refresh_token=" + ref_token);  
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
		        conn.setRequestMethod("GET");
		        conn.setConnectTimeout(5000);
		        conn.setReadTimeout(5000);
		        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
		        {
		        	//得到了返回值一个inputstream
		            InputStream inStream = conn.getInputStream();
		            byte[] data = readStream(inStream);
		            String html = new String(data);
		            JSONObject json = new JSONObject(html);
		            if (!json.has("errcode"))
		            {
		            	res = SetSlefData(json);
					}
		        }
            }
		} catch (Exception e) 
		{
			Log.e(TAG, "TencentWX RefreshSession: 刷新票据错误：" + e.toString());
		}
    	return res;
    }
    
    /**
     * SaveRefreshToken
     */
    static void SaveRefreshToken(String token)
    {
    	Log.e(TAG, "TencentWX 保存刷新token ");
    	SharedPreferences sh;
		// The file name "Wxcache" and key "refreshtoken" must match GetRefreshToken. commit writes
		// synchronously before returning.
		sh =m_MainActivity.getSharedPreferences("Wxcache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sh.edit();
		editor.putString("refreshtoken", token);
		editor.commit();
    }

    /**
     * 获取保存的RefreshToken
     */
    static String GetRefreshToken()
    {
    	SharedPreferences sh;
		sh= m_MainActivity.getSharedPreferences("Wxcache", Context.MODE_PRIVATE);
		Log.e(TAG, "TencentWX 获取刷新token ");
		// Returns "" when nothing is saved, which is why callers test isEmpty as well as null.
		return  sh.getString("refreshtoken","");
    }

    /**
     * 用授权code获取AccessToken，并设置openid unionid token
     */
    public static void GetAccessToken(String code)
    {
    	//网络请求放在子线程中执行
    	new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					// Unlike the refresh calls, this exchange sends App_Secret together with the
					// one-time authorization code.
					URL url = new URL(System.getProperty("wechat.api", API_ROOT) + "/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + App_Secret + "&code=" + code + "&grant_type=authorization_code");  
	                HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
	                
			        conn.setRequestMethod("GET");
			        conn.setConnectTimeout(5000);
			        conn.setReadTimeout(5000);
			        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			        {
			        	//得到了返回值一个inputstream
			            InputStream inStream = conn.getInputStream();
			            byte[] data = readStream(inStream);
			            String html = new String(data);
			            JSONObject json = new JSONObject(html);
			            // SetSlefData returns either all nine fields or an empty object, so a
			            // non-zero length means the exchange succeeded. Only then is Unity sent
			            // the original code. On failure Unity gets no message.
			            if (SetSlefData(json).length() > 0)
			            {
			            	GameHelper.SendPlatformMessageToUnity(88, 0, 0, 0, code, "", "");
			            }
			        }
	        	}catch(Exception ex)
				{
	        		Log.e(TAG, "TencentWX GetAccessToken :获取登录票据错误！"+ex.toString() );
				}
			}
		}).start();
    }

    /**
     * Json对象的拆解 获得统一微信登录JSON串，并保存refresh_token.
     * <p>
     * {"openid":"...","token":"...","unionid":"...","refreshtoken":"...",
     * "paytoken":"","pf":"","pfkey":"","expires":"...","expirestime":"..." }
     * </p>
     */
    public static JSONObject SetSlefData(JSONObject json)
    {
    	JSONObject unified = new JSONObject();
    	try 
    	{
            String access_Token = json.getString("access_token");
            String expires_In = json.getString("expires_in");
            String openId = json.getString("openid");
            String refresh_token = json.getString("refresh_token");
            // The expiry becomes an absolute time in seconds. For example, if the clock reads 1000
            // s and expires_in is 7200, expirestime is "8200".
            String expires_time = String.valueOf(System.currentTimeMillis() / 1000 + json.getLong("expires_in"));
            // This makes a second blocking request on the same thread. If it fails, unionid is ""
            // and the unified object is still filled.
            String unionid = getUnionid(access_Token,openId);
            
            unified.put("openid",openId);
            unified.put("token",access_Token);
            unified.put("unionid",unionid);
            unified.put("refreshtoken",refresh_token);
            unified.put("expires",expires_In);
            unified.put("paytoken","");
            unified.put("pf","");
            unified.put("pfkey","");
            unified.put("expirestime",expires_time);
            
            Log.e(TAG, "TencentWX SetSlefData :设置统一微信票据成功！" );
            // The token is saved only after every getString has succeeded, so a response with
            // missing fields never overwrites the stored refresh_token.
            SaveRefreshToken(refresh_token);
		} catch (Exception e) 
		{
			Log.e(TAG, "TencentWX SetSlefData :设置统一微信票据失败！"+e.toString());
		}
		return unified;
    }

    /**
     * 获取用户的微信unionid，失败时返回空串
     */
    public static String getUnionid(String access_token,String openid)
    {
        String unionid ="";
        try
        {

            URL url = new URL(System.getProperty("wechat.api", API_ROOT) + "/sns/userinfo?access_token=" + access_token + "&openid=" + openid);  
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();   
	        conn.setRequestMethod("GET");
	        conn.setConnectTimeout(5000);
	        conn.setReadTimeout(5000);
	        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	        	//得到了返回值一个inputstream
	            InputStream inStream = conn.getInputStream();
	            byte[] data = readStream(inStream);
	            String html = new String(data);
	            // Removing the parentheses and the word callback lets a body wrapped as
	            // callback(...) parse as plain JSON.
	            html=html.replace("(", "");
	            html=html.replace(")", "");
	            html=html.replace("callback","");
	            JSONObject json = new JSONObject(html);
	            // getString throws when the key is absent. The catch below logs it, and the method
	            // returns "".
	            unionid = json.getString("unionid"); 
	        }

		} catch (Exception ex) 
		{
			Log.e(TAG, "TencentWX getUnionid :失败！"+ex.toString());
		}
        return unionid;
    }

	private static byte[] readStream(InputStream inStream) throws Exception
	{
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int len = 0;
	    // read returns -1 at end of stream. Each pass copies at most the 1024 bytes just read, and
	    // the input stream is closed once everything has been copied.
	    while( (len=inStream.read(buffer)) != -1)
	    {
	        bout.write(buffer, 0, len);
	    }
	    bout.close();
	    inStream.close();
	    return bout.toByteArray();
	}
}
