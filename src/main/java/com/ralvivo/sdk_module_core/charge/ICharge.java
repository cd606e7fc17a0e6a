/*
 * Declares the charge calls: init, pay and consume each take a packet, while
 * ChargeOrderHandingQuery takes none.
 */
package com.ralvivo.sdk_module_core.charge;

public interface ICharge {
    void ChargeInit(ChargePacket packet);

    void ChargePay(ChargePacket packet);

    void ChargeConsume(ChargePacket packet);

    void ChargeOrderHandingQuery();
}
