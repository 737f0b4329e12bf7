/*
 * currentActivity stays null until a caller sets it, whereas Unity's engine sets it itself.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer, which the game supplies at run time. It holds only
 * the member this plug-in uses; it is compiled with the plug-in and left out of its jar.
 */
public class UnityPlayer {
	public static Activity currentActivity;
}
