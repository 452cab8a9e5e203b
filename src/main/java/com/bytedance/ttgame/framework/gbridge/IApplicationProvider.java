package com.bytedance.ttgame.framework.gbridge;

/** Handed to each optional bridge module when it is built. */
public interface IApplicationProvider {
}
