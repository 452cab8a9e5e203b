package com.braze.unity;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Stand-in for Braze's Unity player activity (the messaging service is not rebuilt here): the Unity
 * player activity as it is.
 */
public class BrazeUnityPlayerActivity extends UnityPlayerActivity {
}
