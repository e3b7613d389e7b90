/*
 * Keeps an ordered list of hosts and picks the first one that accepts a link.
 */
package app.common;

import java.util.ArrayList;

import app.metadata.ScrapingHost;

/**
 * The scraping hosts of the metadata editor's web fetch.
 */
public final class HostRegistry {

    public final ArrayList<ScrapingHost> hosts;

    public HostRegistry(int capacity) {
        // capacity only presizes the list; the registry's users add the hosts to it.
        hosts = new ArrayList<>(capacity);
    }

    /**
     * The first host that accepts url, with its sourceUrl and endpoint set to url. Fails with
     * "NULL_URL" for an empty link and "INCOMPATIBLE_URL" when no host takes it (the sheet shows
     * both as messages).
     */
    public final ScrapingHost findHost(String url) {
        if (url == null || url.length() == 0) {
            throw new IllegalArgumentException("NULL_URL");
        }
        // Order matters: when two hosts accept the same link, the earlier one wins. It is changed
        // in place, so a later lookup overwrites the same shared object's sourceUrl and endpoint.
        for (ScrapingHost host : hosts) {
            if (host.accepts(url)) {
                host.sourceUrl = url;
                host.endpoint = url;
                return host;
            }
        }
        throw new IllegalArgumentException("INCOMPATIBLE_URL");
    }
}
