package com.sun.facelets.compiler;

/**
 * What TagLibraryUtil keeps for the tag library being created: its web location, e.g.
 * "/WEB-INF/my.taglib.xml".
 */
public class TaglibCreationContext {
    private final String location;

    public TaglibCreationContext(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
