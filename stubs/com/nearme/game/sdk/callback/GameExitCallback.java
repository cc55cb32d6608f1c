// Stand-in for the game-centre SDK: exit confirmed.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
