package shareit.ad.fyber;

import com.talnero.ads.base.AdContext;

import shareit.ad.loader.AdLoader;

/**
 * Base for the fullscreen Fyber loaders. It sets loaderName to "fyber" for every subclass.
 */
public abstract class FyberLoader extends AdLoader {

    public FyberLoader(AdContext context) {
        super(context);
        loaderName = "fyber";
    }

}
