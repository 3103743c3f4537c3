package games.my.mrgs.support;

import java.util.Map;

/**
 * What the widget page is opened with through the MRGS support module: extra parameters,
 * language and theme, sent with the request for its auth code.
 */
public final class MRGSMyGamesSupportWidgetConfig {
    private Map<String, String> extraParameters;
    private String language;
    private MRGSMyGamesSupport.WidgetTheme theme = MRGSMyGamesSupport.WidgetTheme.SYSTEM;

    private MRGSMyGamesSupportWidgetConfig() {
    }

    public static MRGSMyGamesSupportWidgetConfig newInstance() {
        return new MRGSMyGamesSupportWidgetConfig();
    }

    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    public void setExtraParameters(Map<String, String> extraParameters) {
        this.extraParameters = extraParameters;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public MRGSMyGamesSupport.WidgetTheme getTheme() {
        return theme;
    }

    public void setTheme(MRGSMyGamesSupport.WidgetTheme theme) {
        this.theme = theme;
    }
}
