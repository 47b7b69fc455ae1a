package com.mivetra.SportsSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import wechat.WeChatApp;
import wechat.WeChatWebApi;

@RunWith(RobolectricTestRunner.class)
public class TencentWXTest
{
	@Before
	public void setUp() throws Exception
	{
		// start reuses one server for the whole run and points wechat.api at it; WeChat is
		// installed before Init, which registers with it.
		WeChatWebApi.start();
		WeChatApp.install();
		TencentWX.Init(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@Test
	public void initRegistersWithWeChat()
	{
		assertTrue(broadcastToWeChat(ConstantsAPI.ACTION_HANDLE_APP_REGISTER));
	}

	@Test
	public void loginAsksWeChatForUserInfo()
	{
		TencentWX.Login();
		// The request Intent carries the SendAuth.Req in its extras; rebuilding it lets the test
		// read scope and state.
		SendAuth.Req req = new SendAuth.Req(WeChatApp.takeRequest().getExtras());
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("ocean_wx_test", req.state);
	}

	@Test
	public void answerWithCodeReachesUnityAndSavesRefreshToken() throws Exception
	{
		assertEquals("88|0|0|0|alice||", signIn("alice"));
		assertFalse(TencentWX.GetRefreshToken().isEmpty());
	}

	@Test
	public void cancelledAnswerGoesNoFurther() throws Exception
	{
		TencentWX.Login();
		Activity entry = WeChatApp.answer(WeChatApp.takeRequest(), BaseResp.ErrCode.ERR_USER_CANCEL, "bob");
		assertTrue(entry.isFinishing());
		// Null after one second means nothing reached Unity.
		assertNull(awaitUnityMessage(1, 1000));
		assertEquals("", TencentWX.GetRefreshToken());
	}

	@Test
	public void checkAutorVaildFollowsTheSavedToken() throws Exception
	{
		assertFalse(TencentWX.CheckAutorVaild());
		TencentWX.SaveRefreshToken("never-issued");
		assertFalse(TencentWX.CheckAutorVaild());
		signIn("carol");
		assertTrue(TencentWX.CheckAutorVaild());
	}

	@Test
	public void refreshSessionGivesTheUnifiedJson() throws Exception
	{
		assertNull(TencentWX.RefreshSession());
		signIn("dave");
		JSONObject session = TencentWX.RefreshSession();
		assertEquals("o_dave", session.getString("openid"));
		assertEquals("u_dave", session.getString("unionid"));
		assertEquals(TencentWX.GetRefreshToken(), session.getString("refreshtoken"));
		assertEquals("7200", session.getString("expires"));
		assertFalse(session.getString("token").isEmpty());
	}

	@Test
	public void refusalsOfTheWebApiLeaveNothingSaved() throws Exception
	{
		assertEquals("", TencentWX.getUnionid("never-issued", "o_erin"));
		// A web API answer carrying only an errcode yields nothing.
		assertEquals(0, TencentWX.SetSlefData(new JSONObject().put("errcode", 40029)).length());
		TencentWX.Login();
		WeChatApp.answer(WeChatApp.takeRequest(), BaseResp.ErrCode.ERR_OK, "");
		assertNull(awaitUnityMessage(1, 2000));
		assertEquals("", TencentWX.GetRefreshToken());
	}

	@Test
	public void logoutUnregistersAndForgetsTheSession() throws Exception
	{
		signIn("frank");
		TencentWX.Logout();
		assertTrue(broadcastToWeChat(ConstantsAPI.ACTION_HANDLE_APP_UNREGISTER));
		assertFalse(TencentWX.CheckAutorVaild());
		// Clearing the recorded broadcasts lets the next check see only what Login sends after
		// Logout, a fresh registration.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		TencentWX.Login();
		assertTrue(broadcastToWeChat(ConstantsAPI.ACTION_HANDLE_APP_REGISTER));
	}

	/** Login, WeChat answers with the code, and the message Unity then receives */
	private static String signIn(String code) throws Exception
	{
		// Counting first makes the wait pick the message this sign-in causes: with 2 already
		// logged it waits for the 3rd.
		int before = ShadowLog.getLogsForTag(UnityPlayer.TAG).size();
		TencentWX.Login();
		WeChatApp.answer(WeChatApp.takeRequest(), BaseResp.ErrCode.ERR_OK, code);
		return awaitUnityMessage(before + 1, 10000);
	}

	/** the message of the n-th call to Unity, once it comes, or null after the timeout */
	static String awaitUnityMessage(int n, long timeoutMillis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		// Polls every 20 ms, since the Unity message can come after answer returns, and gives null
		// once the deadline passes.
		while (ShadowLog.getLogsForTag(UnityPlayer.TAG).size() < n)
		{
			if (System.currentTimeMillis() > end)
			{
				return null;
			}
			Thread.sleep(20);
		}
		String log = ShadowLog.getLogsForTag(UnityPlayer.TAG).get(n - 1).msg;
		return log.substring(log.indexOf(": ") + 2);
	}

	static boolean broadcastToWeChat(String action)
	{
		// Every broadcast the app sent since the last clear counts, so an action seen once stays
		// true until clearBroadcastIntents.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
		{
			if (action.equals(intent.getAction()))
			{
				return true;
			}
		}
		return false;
	}
}
