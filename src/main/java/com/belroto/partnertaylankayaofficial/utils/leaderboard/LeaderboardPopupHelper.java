/*
 * Keeps a leaderboard point table item and a Handler in static fields, shared process-wide and
 * null until some code assigns them.
 */
package com.belroto.partnertaylankayaofficial.utils.leaderboard;

import android.os.Handler;

import com.belroto.partnertaylankayaofficial.models.LeaderboardPointTableItem;

public class LeaderboardPopupHelper {

    public static LeaderboardPointTableItem leaderboardPointTableItem = null;
    public static Handler leaderboardPopupHandler = null;

}
