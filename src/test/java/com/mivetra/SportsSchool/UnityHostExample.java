package com.mivetra.SportsSchool;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import wechat.WeChatApp;
import wechat.WeChatWebApi;

/**
 * The start: plays Unity and the WeChat app around the plug-in, on Robolectric as the device.
 * mvn -q test -Dtest=UnityHostExample -Dcodes=alice,bob
 * It asserts nothing; each step prints what the plug-in did.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws Exception
	{
		String codes = System.getProperty("codes");
		System.out.println("WeChat web API stand-in: " + WeChatWebApi.start());
		WeChatApp.install();
		TencentWX.Init(Robolectric.buildActivity(Activity.class).setup().get());
		System.out.println("Init: registered with WeChat: " + TencentWXTest.broadcastToWeChat(ConstantsAPI.ACTION_HANDLE_APP_REGISTER));
		for (String code : codes == null ? new String[0] : codes.split(",", -1))
		{
			// Counting first ties the printed Unity message to this round; it prints null if none
			// comes within ten seconds.
			int received = ShadowLog.getLogsForTag(UnityPlayer.TAG).size();
			TencentWX.Login();
			Intent request = WeChatApp.takeRequest();
			SendAuth.Req req = new SendAuth.Req(request.getExtras());
			System.out.println("Login: WeChat got scope " + req.scope + ", state " + req.state + "; it answers code '" + code + "'");
			WeChatApp.answer(request, BaseResp.ErrCode.ERR_OK, code);
			System.out.println("  Unity got: " + TencentWXTest.awaitUnityMessage(received + 1, 10000));
			System.out.println("  CheckAutorVaild: " + TencentWX.CheckAutorVaild());
			System.out.println("  RefreshSession: " + TencentWX.RefreshSession());
		}
		TencentWX.Logout();
		System.out.println("Logout: unregistered from WeChat: " + TencentWXTest.broadcastToWeChat(ConstantsAPI.ACTION_HANDLE_APP_UNREGISTER)
				+ "; CheckAutorVaild: " + TencentWX.CheckAutorVaild());
	}
}
