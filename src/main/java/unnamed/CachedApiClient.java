package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CachedApiClient {

    /**
     * Online requests go out as they are; offline ones are rebuilt first. The response headers are
     * rewritten in both cases.
     */
    private afs createCacheInterceptor(final Context context) {
        return new afs() {
            @Override public aga a(afs.a chain) throws IOException {
                afy request = chain.a();

                // 네트워크를 리용할수 없는 상태이면 캐쉬로부터 읽어들이도록 한다.
                if (!NetworkUtil.isConnected(context))
                {
                    request = request.e()
                        .a(afc.b)
                        .a();
                }

                aga response = chain.a(request);
                // Connectivity is checked again here, so the result can differ from the check made
                // before the call.
                if (NetworkUtil.isConnected(context))
                {
                    String cacheControl = request.f().toString();

                    response.i()
                        .b("Pragma")
                        .a("Cache-Control", cacheControl)
                        .a();
                }
                else 
                {
                    // 60 * 60 * 24 * 28 = 2,419,200 seconds, that is 28 days.
                    int maxStale = 60 * 60 * 24 * 28;

                    response.i()
                        .b("Pragma")
                        .a("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .a();
                }

                return response;
            }
        };
    }

    public CachedApiClient(Context context) {
        File cacheDirectory = new File(context.getCacheDir(), "responses");
        // 6 * 1024 * 1024 = 6,291,456, applied to the responses directory.
        afb cache = new afb(cacheDirectory, 6 * 1024 * 1024);

        LoggingInterceptor logging = new LoggingInterceptor();
        logging.setLevel(LoggingInterceptor.Level.BASIC);

        afv okHttpClient = new afv.a()
            .b(new NetworkInterceptor())
            .a(createCacheInterceptor(context))
            .a(logging)
            .a(cache)
            .a(15L, TimeUnit.SECONDS)
            .c(15L, TimeUnit.SECONDS)
            .b(20L, TimeUnit.SECONDS)
            .a();

        ThemeSearchApi retrofit = new ajm.a()
            .a("https://master.themes.example/")
            .a(ajp.a())
            .a(okHttpClient)
            .a()
            .a(ThemeSearchApi.class);

        this.apiService = retrofit;
    }

    public ThemeSearchApi getApiService() {
        return this.apiService;
    }

    private ThemeSearchApi apiService;

}
