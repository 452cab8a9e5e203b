/*
 * Lists the third-party and built-in account types offered at login, each built with a fixed name
 * string that getPlatformName returns. All other attributes (id, auth value, icons, background,
 * text color) are mutable fields filled in through setters after startup. Since each enum constant
 * is a single shared instance, a value set anywhere is seen by every caller. Constants without an
 * override use the default background and black text.
 */
package com.bytedance.ttgame.sdk.module.account.platform.api;

// 登录时的平台支持
public enum Platform {
    /**
     * Visitor overrides both getters to return fixed resources, so calling setBackgroundIconId or
     * setTextColorId on Visitor changes the field but not what Visitor reports.
     */
    Visitor("guest") {
      @Override
      public int getBackgroundIconId() {
        return R.drawable.shape_login_background_visitor;
      }

      @Override
      public int getTextColorId() {
        return R.color.white;
      }
    },
    Google("google"),
    Facebook("facebook"),
    Line("line"),
    Twitter("twitter"),
    Kakao("kakaotalk"),
    Vk("vk"),
    Tiktok("tiktok"),
    SuccessionCode("quote"),
    PASSWORD("password"),
    Email("email"),
    GooglePlay("google_play"),
    Mobile("phone"),
    Apple("apple"),
    Steam("steam"),

    More("more");

    /**
     * Stays null until setPlatformId is called; it is separate from platformName, which comes from
     * the constructor and has no setter.
     */
    private String platformId;
    private String platformName;

    /**
     * auth and both icon ids default to 0 until set.
     */
    private int auth;

    private int iconId;
    private int iconIdWithDarkBackground;

    private int backgroundIconId = R.drawable.shape_login_background_default;
    private int textColorId = R.color.black;

    Platform(String platformName) {
        this.platformName = platformName;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPlatformName() {
        return platformName;
    }


    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getAuth() {
        return auth;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getIconIdWithDarkBackground() {
        return iconIdWithDarkBackground;
    }

    public void setIconIdWithDarkBackground(int iconIdWithDarkBackground) {
        this.iconIdWithDarkBackground = iconIdWithDarkBackground;
    }

    public int getBackgroundIconId() {
        return backgroundIconId;
    }

    public void setBackgroundIconId(int backgroundIconId) {
        this.backgroundIconId = backgroundIconId;
    }

    public int getTextColorId() {
        return textColorId;
    }

    public void setTextColorId(int textColorId) {
        this.textColorId = textColorId;
    }
}
