/*
 * Holds one advert request. setScene fills in the scene and sub-portal and returns the same
 * packet, so it can chain straight after the constructor.
 */
package com.ralvivo.sdk_module_core.advert;

/**
 * One advert request: the scene it is shown in and its sub-portal.
 */
public class AdvertPacket {
    public String id;
    public String scene;
    public String subPortal;

    public AdvertPacket(String id) {
        this.id = id;
    }

    public AdvertPacket setScene(String scene, String subPortal) {
        this.scene = scene;
        this.subPortal = subPortal;
        return this;
    }
}
