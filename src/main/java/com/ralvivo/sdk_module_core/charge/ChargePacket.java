/*
 * An empty packet type, passed to every charge call.
 */
package com.ralvivo.sdk_module_core.charge;

public class ChargePacket {
}
