/*
 * Built by MRGSConfig from the "showcase" object. hideHeader is true only for 1, and an absent
 * imgUrl gives "".
 */
package games.my.mrgs.internal.config;

import org.json.JSONObject;

/** Showcase section of the remote config. */
public final class ShowcaseConfig {
    private final boolean hideHeader;
    private final String imgUrl;

    ShowcaseConfig(JSONObject json) {
        hideHeader = json.optInt("hideHeader", 0) == 1;
        imgUrl = json.optString("imgUrl", "");
    }

    public boolean shouldHideHeader() {
        return hideHeader;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
