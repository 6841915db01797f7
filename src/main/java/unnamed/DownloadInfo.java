package unnamed;

import java.util.List;
import java.util.Map;

/**
 * The server's answer to a download request: status code and response headers.
 */
public class DownloadInfo {
    public final int responseCode;
    public final Map<String, List<String>> headers;

    public DownloadInfo(int responseCode, Map<String, List<String>> headers) {
        this.responseCode = responseCode;
        this.headers = headers;
    }
}
