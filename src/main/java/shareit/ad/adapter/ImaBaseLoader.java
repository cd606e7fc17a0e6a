/*
 * Abstract loader base whose only constructor sets the loader name to "ima" and leaves priority
 * unchanged.
 */
package shareit.ad.adapter;

import com.talnero.ads.base.AdContext;

import shareit.ad.loader.AdLoader;

public abstract class ImaBaseLoader extends AdLoader {

    ImaBaseLoader(AdContext context) {
        super(context);
        loaderName = "ima";
    }
}
