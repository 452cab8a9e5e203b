package com.bytedance.ttgame.framework.gbridge;

/** An optional module bridged to the game. */
public interface IBridgeModule {
}
