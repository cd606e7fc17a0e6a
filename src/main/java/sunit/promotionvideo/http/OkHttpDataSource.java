/*
 * Holds the settings an HTTP data source needs on top of okhttp: the call factory, the user agent,
 * an optional content-type check, a transfer listener, cache control and two sets of request
 * properties. Properties set through setRequestProperty go into this instance's own set, while the
 * default set passed in is kept separate.
 */
package sunit.promotionvideo.http;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.function.Predicate;

import okhttp3.CacheControl;
import okhttp3.Call;

/**
 * An HttpDataSource whose requests go through okhttp's call factory, carrying the request
 * properties set on it over the factory's defaults.
 */
public class OkHttpDataSource implements HttpDataSource {
    public final Call.Factory callFactory;
    public final String userAgent;
    public final Predicate<String> contentTypePredicate;
    public final TransferListener<? super DataSource> listener;
    public final CacheControl cacheControl;
    /**
     * Passed in by the creator, so it may be shared with other sources; setRequestProperty never
     * writes to it.
     */
    public final RequestProperties defaultRequestProperties;
    /**
     * Belongs to this instance only, so properties set here never reach other sources.
     */
    public final RequestProperties requestProperties = new RequestProperties();

    public OkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate,
                            TransferListener<? super DataSource> listener, CacheControl cacheControl,
                            RequestProperties defaultRequestProperties) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
        this.cacheControl = cacheControl;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }
}
