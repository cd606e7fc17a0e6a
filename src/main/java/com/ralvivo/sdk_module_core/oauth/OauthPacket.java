/*
 * An empty packet type, passed to every oauth call.
 */
package com.ralvivo.sdk_module_core.oauth;

public class OauthPacket {
}
