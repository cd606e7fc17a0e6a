/*
 * One interface that combines the charge, oauth, advert, context, analy and social contracts, so a
 * single object held by GameApp serves them all.
 */
package com.ralvivo.sdk;

import com.ralvivo.sdk_module_core.IContext;
import com.ralvivo.sdk_module_core.advert.IAdvert;
import com.ralvivo.sdk_module_core.analy.IAnaly;
import com.ralvivo.sdk_module_core.charge.ICharge;
import com.ralvivo.sdk_module_core.oauth.IOauth;
import com.ralvivo.sdk_module_core.social.ISocial;

public interface IMuTaoSdk extends  ICharge, IOauth, IAdvert, IContext, IAnaly, ISocial {
}
