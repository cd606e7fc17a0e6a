/*
 * Sends one form-typed POST and wraps the reply in a UrlResponse; the shorter overload sends no
 * extra headers. Caller headers are applied after the fixed content type, so a caller's
 * Content-Type replaces it. The connection is always disconnected before the method returns or
 * throws, and both the URL and the reply content are logged.
 */
package shareit.ad.cloud;

import com.talnero.common.appertizers.Logger;
import com.talnero.net.http.UrlResponse;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class CloudHttpUtils {

    public static UrlResponse postRequest(String urlString, Map<String, String> params, int connTimeout, int readTimeout) throws IOException {
        // Passes null headers, which the header step skips.
        return postRequest(urlString, null, params, connTimeout, readTimeout);
    }

    /**
     * Timeouts are in milliseconds; fetchConfig's retry loop passes 30000 for both. IOExceptions
     * from connecting or writing propagate so the caller can retry.
     */
    public static UrlResponse postRequest(String urlString, Map<String, String> headers, Map<String, String> params, int connTimeout, int readTimeout) throws IOException {
        Logger.d("Cloud.HttpUtils", "post url -> " + urlString);
        URL url = new URL(urlString);
        // openConnection only builds the connection object; the network connect happens later,
        // when the output stream or the response is first needed.
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        Writer writer = null;
        UrlResponse urlResponse;

        try {
            urlConnection.setConnectTimeout(connTimeout);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // This is a per-instance setting, so this request follows redirects whatever the
            // class-wide default is.
            urlConnection.setInstanceFollowRedirects(true);

            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // setRequestProperty replaces any earlier value for the same name, so a
                    // Content-Type header here overrides the form type set above.
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // The body is only the values, joined by "&" in map iteration order and written as
            // given. With one entry, the body is exactly that value. An empty or null map sends no
            // body.
            if (params != null && params.size() > 0) {
                boolean isFirst = true;
                StringBuilder log = new StringBuilder();
                // Opening the output stream is what starts sending the request, and the values are
                // encoded as UTF-8.
                writer = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        writer.write("&");
                        log.append("&");
                    }
                    writer.append(param.getValue());
                    log.append(param.getValue());
                }
                // The flush pushes the buffered body to the connection before the response is
                // read.
                writer.flush();
            }

            // The response is built inside the try, while the connection is still open. The
            // finally block closes the writer, ignoring close errors, and disconnects afterwards.
            urlResponse = new UrlResponse(urlConnection);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }

            urlConnection.disconnect();
        }
        Logger.d("Cloud.HttpUtils", "response" + urlResponse.getContent());
        return urlResponse;
    }
}
