/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): the player, built from the stand-in's own settings below. */
package com.huawei.hms.jos.games.player;

import android.net.Uri;

public class Player {
    private static final String PLAYER_ID = "hms-player-0001";
    private static final String DISPLAY_NAME = "HMS Player";
    private static final String OPEN_ID = "hms-open-0001";
    private static final String UNION_ID = "hms-union-0001";
    private static final int LEVEL = 1;
    private final String signTs = String.valueOf(System.currentTimeMillis());

    public String getPlayerId() {
        return PLAYER_ID;
    }

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    public String getAccessToken() {
        return "token-" + OPEN_ID + "-" + signTs;
    }

    public String getUnionId() {
        return UNION_ID;
    }

    public String getOpenId() {
        return OPEN_ID;
    }

    public String getSignTs() {
        return signTs;
    }

    /**
     * HMS gives a signature issued for the player, but this stub only returns the hex of the Java
     * string hash of the player ID and timestamp.
     */
    public String getPlayerSign() {
        return Integer.toHexString((PLAYER_ID + signTs).hashCode());
    }

    public int getLevel() {
        return LEVEL;
    }

    public Uri getIconImageUri() {
        return null;
    }

    public Uri getHiResImageUri() {
        return null;
    }
}
