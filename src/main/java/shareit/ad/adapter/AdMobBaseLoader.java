/*
 * Abstract loader base whose only constructor tags each instance with loader name "admob" and
 * priority 6.
 */
package shareit.ad.adapter;

import com.talnero.ads.base.AdContext;

import shareit.ad.loader.AdLoader;

public abstract class AdMobBaseLoader extends AdLoader {

    AdMobBaseLoader(AdContext context) {
        super(context);
        loaderName = "admob";
        priority = 6;
    }
}
