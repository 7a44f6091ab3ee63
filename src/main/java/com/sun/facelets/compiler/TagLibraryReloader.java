/*
 * Detects edited tag library sources and swaps in rebuilt libraries. initTaglib records a
 * library's source URL and its modification time; reload later walks the library list, compares
 * each recorded time with the source's present one, and replaces newer ones in place with a
 * library built from the same URL. Only libraries implementing SourceAwareTagLibrary take part,
 * and the static lastCheck throttles scans.
 */
package com.sun.facelets.compiler;

import com.sun.facelets.tag.TagLibrary;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.support.URLResource;

public class TagLibraryReloader {

    private static long lastCheck = 0L;

    public static void reload(List libraries) throws IOException {
        // Check the tag library sources at most once per second
        long now = System.currentTimeMillis();
        // With lastCheck at 5000 and now at 5800, 6000 > 5800, so the call returns without
        // scanning.
        if (lastCheck + 1000 > now) {
            return;
        }

        // Tracks the list position for set, so the list passed in must support replacing elements.
        int idx = 0;
        for (Iterator iterator = libraries.iterator(); iterator.hasNext();) {
            TagLibrary library = (TagLibrary) iterator.next();
            if (library instanceof SourceAwareTagLibrary) {
                SourceAwareTagLibrary sourceLibrary = (SourceAwareTagLibrary) library;

                long lastModified = getLastModified(sourceLibrary.getSource());
                if (sourceLibrary.getLastModified() < lastModified) {

                    TagLibrary newLibrary = TagLibraryConfig.create(sourceLibrary.getSource());
                    libraries.set(idx, newLibrary);
                    LoggerFactory.getInstance().echo("Reloaded facelet taglib " + sourceLibrary.getSource());
                }
            }
            idx++;
        }

        // Taken after the scan, so the one-second window starts when scanning ends.
        lastCheck = System.currentTimeMillis();
    }

    public static void initTaglib(TagLibrary taglib, URL url) {
        if (taglib instanceof SourceAwareTagLibrary) {
            LoggerFactory.getInstance().log("Watching facelet taglib " + url);
            SourceAwareTagLibrary sourceLibrary = (SourceAwareTagLibrary) taglib;
            sourceLibrary.setSource(url);

            // Baseline that reload compares against; only a strictly later source time triggers a
            // rebuild.
            sourceLibrary.setLastModified(getLastModified(url));
        }

    }

    private static long getLastModified(URL url) {
        return new URLResource(url).lastModified();
    }
}
