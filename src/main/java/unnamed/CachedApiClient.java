/*
 * Builds a Retrofit ThemeSearchApi whose OkHttp client keeps a 6 MiB disk cache and rewrites cache
 * headers according to connectivity. Each request passes through the cache interceptor, then
 * logging, then the cache, then NetworkInterceptor. When offline, requests are forced to the cache
 * and responses are marked stale-tolerant; when online, responses carry the request's own cache
 * directives.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CachedApiClient {

    /**
     * Connectivity is read once before and once after proceeding, so the two checks can disagree
     * if the network changes mid-call.
     */
    private Interceptor createCacheInterceptor(final Context context) {
        return new Interceptor() {
            @Override public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                // 네트워크를 리용할수 없는 상태이면 캐쉬로부터 읽어들이도록 한다.
                if (!NetworkUtils.isNetworkConnected(context))
                {
                    request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
                }

                Response response = chain.proceed(request);
                if (NetworkUtils.isNetworkConnected(context))
                {
                    String cacheControl = request.cacheControl().toString();

                    response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", cacheControl)
                        .build();
                }
                else 
                {
                    // 60*60*24*28 = 2,419,200 seconds, so responses up to 28 days stale may still
                    // be served offline.
                    int maxStale = 60 * 60 * 24 * 28;

                    response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
                }

                return response;
            }
        };
    }

    public CachedApiClient(Context context) {
        File cacheDirectory = new File(context.getCacheDir(), "responses");
        // 6 * 1024 * 1024 = 6,291,456 bytes, stored in a responses subdirectory of the app cache
        // directory.
        Cache cache = new Cache(cacheDirectory, 6 * 1024 * 1024);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Application interceptors run in the order they are added, so logging sees the request
        // after the cache interceptor has rewritten it.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addNetworkInterceptor(new NetworkInterceptor())
            .addInterceptor(createCacheInterceptor(context))
            .addInterceptor(logging)
            .cache(cache)
            .connectTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .build();

        ThemeSearchApi retrofit = new Retrofit.Builder()
            .baseUrl("https://master.themes.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
            .create(ThemeSearchApi.class);

        this.apiService = retrofit;
    }

    public ThemeSearchApi getApiService() {
        return this.apiService;
    }

    private ThemeSearchApi apiService;

}
