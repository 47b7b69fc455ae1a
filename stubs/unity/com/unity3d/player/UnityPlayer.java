// Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine, not rebuilt here).
// It holds UnitySendMessage alone and logs what it is handed under the tag "Unity";
// the real class comes with the game and is left out of the plug-in's jar.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static final String TAG = "Unity";

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		// Only logs; Unity calls the named GameObject's method.
		Log.i(TAG, gameObject + "." + method + ": " + message);
	}
}
