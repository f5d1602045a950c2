package com.misarel.gsp.android;

/**
 * The game's identity at the GSP servers: the app id and the game's user id, set by the caller.
 */
public class GspMetaHive {
    private static final GspMetaHive instance = new GspMetaHive();

    private String gspAppId;
    private String gameUserId;

    public static GspMetaHive getInstance() {
        return instance;
    }

    public String getGspAppId() {
        return gspAppId;
    }

    public void setGspAppId(String gspAppId) {
        this.gspAppId = gspAppId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }
}
