package com.melbevan.performance.android.experience.webdata;

import java.util.regex.Matcher;

/**
 * Where requests to the share server go. Unset, every URL stays as the code names it. When the
 * system property "share.server" holds an address such as http://localhost:8080, that address
 * takes the place of a URL's scheme and host, and the path stays.
 */
public class ServerAddress {
    public static final String PROPERTY = "share.server";

    /**
     * For example https://share.trackday.example/runs/7 becomes http://localhost:8080/runs/7.
     */
    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/]*", Matcher.quoteReplacement(server));
    }
}
