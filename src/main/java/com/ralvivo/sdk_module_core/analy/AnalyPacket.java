/*
 * Holds one analytics record, keyed by its id. SetData fills all five fields at once and returns
 * the same packet, so it can chain after new. Until SetData runs, the fields stay null, zero or
 * false.
 */
package com.ralvivo.sdk_module_core.analy;

/**
 * One analytics record from the game.
 */
public class AnalyPacket {
    public String id;
    public String category;
    public String action;
    public String label;
    public long value;
    public boolean isUser;

    public AnalyPacket(String id) {
        this.id = id;
    }

    public AnalyPacket SetData(String category, String action, String label, long value, boolean isUser) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.isUser = isUser;
        return this;
    }
}
