/*
 * Declares one GET search call, sending its argument as query parameter q.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ThemeSearchApi {

    @GET("api/searchTheme.php")
    Call<ThemeListResponse> searchTheme(@Query("q") String q);

}
