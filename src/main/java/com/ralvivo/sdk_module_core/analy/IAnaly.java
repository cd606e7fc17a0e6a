/*
 * Declares the single call that takes an analytics packet.
 */
package com.ralvivo.sdk_module_core.analy;

public interface IAnaly {
    void AnalyLog(AnalyPacket packet);
}
