package http;

import java.io.IOException;

import api.ApiClientConfig;

import app.NengaApplication;

import jp.veltevo.nengacore.retrofit.APIClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Runs a plain GET (an image or other file the server points at) on the web API client's OkHttp
 * stack, so it carries the same User-Agent and Basic auth, and hands back the status line and
 * body as an HttpResponse. The caller reads the body and closes its stream.
 */
public class HttpExecutor {

    private final OkHttpClient client =
            APIClient.createHttpClient(new ApiClientConfig(), NengaApplication.getInstance());

    public HttpResponse execute(HttpGet get) throws IOException {
        final Request request = new Request.Builder().url(get.getURI().toString()).build();
        final Response response = client.newCall(request).execute();
        final BasicHttpResponse result = new BasicHttpResponse(
                new BasicStatusLine(HttpVersion.HTTP_1_1, response.code(), response.message()));
        final ResponseBody body = response.body();
        if (body != null) {
            result.setEntity(new InputStreamEntity(body.byteStream(), body.contentLength()));
        }
        return result;
    }
}
