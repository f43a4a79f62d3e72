/*
 * Refuses every retry, so an HttpClient using it reports the first I/O failure at once instead of
 * resending the request.
 */
package cn.peltarex.sdk.core.stats;

import com.edog.ELibrary;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

// RetryHandler - handles HTTP request retries
class RetryHandler implements HttpRequestRetryHandler
{
    static
    {
        ELibrary.getLibrary().i1("ODQ=");
    }

    public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
    {
        return false;
    }
}
