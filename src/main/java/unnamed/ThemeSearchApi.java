package unnamed;

public interface ThemeSearchApi {

    /**
     * The single search call; the caller's text is sent under the name q.
     */
    @ajx(a = "api/searchTheme.php")
    ajb<ThemeSearchResult> searchThemes(@akk(a = "q") String q);

}
