// Stand-in for WeChat's OAuth web API (a sign-in service, not rebuilt here): a plain server on 127.0.0.1
// with the three calls TencentWX makes. It issues its own tokens and answers each call from its query.
// start() points the setting wechat.api at it; one server serves the whole test run.
package wechat;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class WeChatWebApi
{
	private static HttpServer server;
	/** access_token and refresh_token, each to the openid it was issued for */
	private static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
	private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

	public static synchronized String start() throws Exception
	{
		if (server == null)
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			serve("/sns/oauth2/access_token", WeChatWebApi::accessToken);
			serve("/sns/oauth2/refresh_token", WeChatWebApi::refreshToken);
			serve("/sns/userinfo", WeChatWebApi::userInfo);
			server.start();
		}
		String root = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("wechat.api", root);
		return root;
	}

	private static JSONObject accessToken(Map<String, String> q) throws Exception
	{
		String code = q.getOrDefault("code", "");
		// Any non-empty code works, as often as it comes, and appid and secret go unchecked;
		// WeChat takes each code only once and checks both.
		if (code.isEmpty() || !"authorization_code".equals(q.get("grant_type")))
		{
			return error(40029, "invalid code");
		}
		String refreshToken = UUID.randomUUID().toString();
		String openid = "o_" + code;
		refreshTokens.put(refreshToken, openid);
		return tokens(openid, refreshToken);
	}

	private static JSONObject refreshToken(Map<String, String> q) throws Exception
	{
		String refreshToken = q.getOrDefault("refresh_token", "");
		String openid = refreshTokens.get(refreshToken);
		if (openid == null || !"refresh_token".equals(q.get("grant_type")))
		{
			return error(40030, "invalid refresh_token");
		}
		return tokens(openid, refreshToken);
	}

	private static JSONObject userInfo(Map<String, String> q) throws Exception
	{
		String openid = q.get("openid");
		if (openid == null || !openid.equals(accessTokens.get(q.getOrDefault("access_token", ""))))
		{
			return error(40001, "invalid credential, access_token is invalid");
		}
		// WeChat's userinfo also returns profile fields such as sex, city and headimgurl; only
		// these three are given here.
		return new JSONObject().put("openid", openid).put("nickname", openid.substring(2)).put("unionid", "u_" + openid.substring(2));
	}

	/** a new access_token for the openid, beside its refresh_token */
	private static JSONObject tokens(String openid, String refreshToken) throws Exception
	{
		String accessToken = UUID.randomUUID().toString();
		// These tokens never lapse, though expires_in says 7200 seconds, after which WeChat's
		// access tokens expire.
		accessTokens.put(accessToken, openid);
		return new JSONObject().put("access_token", accessToken).put("expires_in", 7200).put("refresh_token", refreshToken)
				.put("openid", openid).put("scope", "snsapi_userinfo");
	}

	private static JSONObject error(int code, String message) throws Exception
	{
		return new JSONObject().put("errcode", code).put("errmsg", message);
	}

	private interface Call
	{
		JSONObject answer(Map<String, String> query) throws Exception;
	}

	private static void serve(String path, Call call)
	{
		server.createContext(path, e -> {
			byte[] body;
			try
			{
				body = call.answer(query(e.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
			}
			catch (Exception ex)
			{
				throw new java.io.IOException(ex);
			}
			e.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			e.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
			try (OutputStream out = e.getResponseBody())
			{
				out.write(body);
			}
		});
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}
}
