/*
 * Holds one process-wide list of groups, saved for their empty ads' events, until
 * AdDispatcher.reportCachedEvents takes them. Both methods lock the instance, so a group saved
 * while takeAll runs lands in this batch or the next, never lost and never taken twice.
 */
package com.norvabex.sspsdk.ssp.report;

import com.norvabex.sspsdk.ssp.creative.AdGroup;

import java.util.ArrayList;
import java.util.List;

/** Groups without ads whose events (the empty ads' impressions) wait to be sent. */
public final class AdCache {
    private static final AdCache INSTANCE = new AdCache();

    private final List<AdGroup> groups = new ArrayList<>();

    private AdCache() {
    }

    public static AdCache getInstance() {
        return INSTANCE;
    }

    public synchronized void save(AdGroup group) {
        groups.add(group);
    }

    /** Hands out the saved groups and forgets them. */
    synchronized List<AdGroup> takeAll() {
        // The list is copied before it is cleared, so the caller gets its own list that save
        // cannot change afterwards.
        List<AdGroup> all = new ArrayList<>(groups);
        groups.clear();
        return all;
    }
}
