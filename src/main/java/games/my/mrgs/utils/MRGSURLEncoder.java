package games.my.mrgs.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class MRGSURLEncoder {
    private MRGSURLEncoder() {
    }

    public static String encodeUTF8(String text) {
        return text == null ? "" : URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
