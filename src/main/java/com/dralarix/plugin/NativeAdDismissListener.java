package com.dralarix.plugin;

/**
 * Marks a native ad that can be dismissed; nothing calls it, so it has no members.
 */
public interface NativeAdDismissListener {
}
