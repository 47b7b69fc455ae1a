/*
 * Receives WeChat's answer: onCreate hands the launching Intent to the SDK through
 * TencentWX.WXapi, which calls onResp back here, and the activity then closes at once. Only a
 * successful login answer passes its code on to TencentWX.GetAccessToken.
 */
package com.mivetra.SportsSchool.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.mivetra.SportsSchool.TencentWX;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录的回调入口：授权成功时用code获取AccessToken
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TencentWX.WXapi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// Cancelled or failed answers, such as ERR_USER_CANCEL, stop here and go no further.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK)
		{
			TencentWX.GetAccessToken(((SendAuth.Resp) resp).code);
		}
	}
}
