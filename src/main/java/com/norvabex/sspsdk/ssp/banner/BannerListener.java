/*
 * Implemented by a banner's owner to hear each click as a ClickEvent and the index of the reported
 * reason.
 */
package com.norvabex.sspsdk.ssp.banner;

/** Hears a banner's clicks and the reason the user reported it with. */
public interface BannerListener {
    void onEvent(ClickEvent event);

    /** @param value the index of the reason picked in the {@link ReportDialog} */
    void onValueReported(int value);
}
