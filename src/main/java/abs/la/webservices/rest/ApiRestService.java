package abs.la.webservices.rest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The REST calls of the web service.
 */
public interface ApiRestService {

    /**
     * GET on the web service path, given per call relative to the server URL.
     */
    @GET
    Call<String> testConnection(@Url String wsPath);
}
