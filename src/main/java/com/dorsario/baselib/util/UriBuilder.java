/*
 * Collects query text in a StringBuilder seeded with the base's query, then build writes the whole
 * text back onto a copy of the base; appendQuery calls chain before build.
 */
package com.dorsario.baselib.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds an in-app link from a base Uri plus a raw query string ("a=1&amp;b=2"), which is added to
 * any query the base already has.
 */
public final class UriBuilder {
    private final Uri base;
    private final StringBuilder query = new StringBuilder();

    private UriBuilder(Uri base) {
        this.base = base;
        // The existing query is copied in because build replaces the copy's query rather than
        // adding to it.
        if (!TextUtils.isEmpty(base.getEncodedQuery())) {
            query.append(base.getEncodedQuery());
        }
    }

    public static UriBuilder from(Uri base) {
        return new UriBuilder(base);
    }

    public static UriBuilder from(String base) {
        return new UriBuilder(Uri.parse(base));
    }

    /**
     * Appends a raw query; null or empty adds nothing.
     */
    public UriBuilder appendQuery(String rawQuery) {
        if (!TextUtils.isEmpty(rawQuery)) {
            String q = rawQuery.startsWith("?") ? rawQuery.substring(1) : rawQuery;
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(q);
        }
        return this;
    }

    public Uri build() {
        // An empty query becomes null, so the link gets no '?'.
        return base.buildUpon().encodedQuery(query.length() > 0 ? query.toString() : null).build();
    }
}
