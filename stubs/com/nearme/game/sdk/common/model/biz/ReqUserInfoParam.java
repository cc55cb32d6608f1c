// Stand-in for the game-centre SDK: user-info request.
package com.nearme.game.sdk.common.model.biz;

public class ReqUserInfoParam {
    private final String token, ssoid;

    public ReqUserInfoParam(String token, String ssoid) {
        this.token = token;
        this.ssoid = ssoid;
    }

    public String getToken() { return token; }
    public String getSsoid() { return ssoid; }
}
