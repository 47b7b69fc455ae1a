/*
 * Joins a message id, three ints and three strings with '|' and hands the result to Unity for the
 * OnPlatformMessage method of the PlatformSDK object.
 */
package com.mivetra.SportsSchool;

import com.unity3d.player.UnityPlayer;

/** 向Unity游戏发送平台消息 */
public class GameHelper
{
	/** 接收平台消息的Unity游戏对象 */
	public static final String GAME_OBJECT = "PlatformSDK";
	/** 游戏对象上接收消息的方法 */
	public static final String GAME_METHOD = "OnPlatformMessage";
	/** 消息各值之间的分隔符 */
	public static final String SEPARATOR = "|";

	/**
	 * 把七个值按顺序拼成一条消息，交给Unity
	 */
	public static void SendPlatformMessageToUnity(int msgId, int arg1, int arg2, int arg3, String str1, String str2, String str3)
	{
		// Empty strings keep their slots, so (88,0,0,0,"alice","","") gives "88|0|0|0|alice||".
		String message = String.join(SEPARATOR, String.valueOf(msgId), String.valueOf(arg1), String.valueOf(arg2), String.valueOf(arg3), str1, str2, str3);
		UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD, message);
	}
}
