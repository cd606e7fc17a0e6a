/*
 * Builds ExoPlayer HTTP data sources backed by an OkHttp call factory. Each source made through
 * the base factory gets the shared call factory, user agent, transfer listener and the caller's
 * request properties. It also gets two extra request properties: a fixed portal value and a new
 * trace id.
 */
package sunit.promotionvideo.http;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.UUID;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    public final CacheControl mCacheControl;
    public final Call.Factory mCallFactory;
    public final TransferListener<? super DataSource> mListener;
    public final String mUserAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener<? super DataSource> listener) {
        this.mCallFactory = callFactory;
        this.mUserAgent = userAgent;
        this.mListener = listener;
        // No cache control is ever set here, so every source gets null.
        this.mCacheControl = null;
    }

    @Override // com.google.android.exoplayer2.upstream.HttpDataSource.BaseFactory
    public HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties requestProperties) {
        OkHttpDataSource dataSource = new OkHttpDataSource(this.mCallFactory, this.mUserAgent, null, this.mListener, this.mCacheControl, requestProperties);
        // Removing the four hyphens turns a 36-character random UUID into 32 hex digits, so each
        // source carries its own id.
        String traceId = UUID.randomUUID().toString().replaceAll("-", "");
        dataSource.setRequestProperty("portal", "exoplayer");
        dataSource.setRequestProperty("trace_id", traceId);
        return dataSource;
    }
}
