/*
 * Rewrites share-server URLs to the address held in a system property, for direct calls through of
 * and for redirect targets through the interceptor.
 */
package com.melbevan.performance.android.experience.webdata;

import java.util.regex.Matcher;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Where requests to the share server go. Unset, every URL stays as the code names it. When the
 * system property "share.server" holds an address such as http://localhost:8080, that address
 * takes the place of a URL's scheme and host, and the path stays. A client that follows redirects
 * takes REDIRECTS as a network interceptor, so that a redirect's Location goes the same way.
 */
public class ServerAddress {
    public static final String PROPERTY = "share.server";

    /**
     * For example https://share.trackday.example/runs/7 becomes http://localhost:8080/runs/7.
     */
    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        // An empty value counts as unset, so the URL is returned unchanged.
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The pattern takes the scheme and everything up to the first slash. quoteReplacement
        // keeps a $ or backslash in the address literal. A URL without a scheme matches nothing
        // and stays as it is.
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/]*", Matcher.quoteReplacement(server));
    }

    public static final Interceptor REDIRECTS = chain -> {
        Response response = chain.proceed(chain.request());
        String location = response.header("Location");
        return location == null ? response : response.newBuilder().header("Location", of(location)).build();
    };
}
