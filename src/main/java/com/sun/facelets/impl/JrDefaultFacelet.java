package com.sun.facelets.impl;

/**
 * Added to com.sun.facelets.impl.DefaultFacelet at class load time: the absolute path the facelet
 * was requested or included by, against which its relative includes resolve.
 */
public interface JrDefaultFacelet {
    public String getOriginalPath();

    public void setOriginalPath(String path);
}
