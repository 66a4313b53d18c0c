/*
 * Stand-in for the Unity engine's IUnityPlayerLifecycleEvents, which is not served: the callbacks
 * the player makes to its host activity when it unloads or quits.
 */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
