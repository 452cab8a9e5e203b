package com.bytedance.ttgame.rocketapi.account;

/** The result of a login, handed to the game. */
public class UserInfoResult {
}
