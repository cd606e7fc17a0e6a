/* Stand-in for ExoPlayer 2.8 (not available here): a data source over HTTP, with the request headers it sends. */
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public interface HttpDataSource extends DataSource {
    void setRequestProperty(String name, String value);

    final class RequestProperties {
        private final Map<String, String> properties = new HashMap<>();

        public synchronized void set(String name, String value) {
            properties.put(name, value);
        }
    }

    abstract class BaseFactory implements DataSource.Factory {
        /**
         * Nothing in this stub calls this; ExoPlayer's createDataSource passes it the default
         * properties.
         */
        protected abstract HttpDataSource createDataSourceInternal(RequestProperties defaultRequestProperties);
    }
}
