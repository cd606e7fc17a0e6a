/*
 * Declares the oauth calls (init, login, info, clear and friends), each of which takes an
 * OauthPacket.
 */
package com.ralvivo.sdk_module_core.oauth;

public interface IOauth {
    void OauthInit(OauthPacket packet);

    void OauthLogin(OauthPacket packet);

    void OauthInfo(OauthPacket packet);

    void OauthClear(OauthPacket packet);

    void OauthFriends(OauthPacket packet);
}
