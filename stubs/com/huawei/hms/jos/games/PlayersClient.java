/* Stand-in for Huawei Mobile Services (HMS, not served by any registry here): gives the signed-in player. */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.Player;

public class PlayersClient {
    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        return Task.forResult(new Player());
    }
}
