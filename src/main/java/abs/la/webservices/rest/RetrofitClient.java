/*
 * Builds a new Retrofit instance on every request for a service, backed by a new OkHttp client
 * with a basic-auth interceptor and lenient Gson conversion. It exposes the API service and a
 * connection test built from that service.
 */
package abs.la.webservices.rest;

import abs.la.LinenAssistantApp;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static final int WS_CONNECT_TIMEOUT = 5;
    private static final int WS_READ_TIMEOUT = 10000;
    private static final int WS_WRITE_TIMEOUT = 5;

    private RetrofitClient() {
    }

    private static OkHttpClient getOkHttpClient() {
        // Connect and write time out after 5 s. The read timeout is 10000 ms, 10 s.
        return new OkHttpClient.Builder().connectTimeout(WS_CONNECT_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WS_WRITE_TIMEOUT, TimeUnit.SECONDS).readTimeout(WS_READ_TIMEOUT, TimeUnit.MILLISECONDS).addInterceptor(new BasicAuthInterceptor("", "")).build();
    }

    private static Retrofit getRetrofitBuilder() {
        // The base URL is read from the app each time this runs, so a changed server URL applies
        // to the next service obtained.
        return new Retrofit.Builder().baseUrl(LinenAssistantApp.getServerURL()).client(getOkHttpClient()).addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create())).build();
    }

    public static ApiRestService getApiRestService() {
        return getRetrofitBuilder().create(ApiRestService.class);
    }

    public static Call<String> testConnection() {
        // Passes the app's web-service path as the argument to the service's test call.
        return getApiRestService().testConnection(LinenAssistantApp.getWSPath());
    }
}
