package com.sun.facelets.compiler;

import java.net.MalformedURLException;
import java.net.URL;

import javax.faces.context.FacesContext;

import org.zeroturnaround.jrebel.facelets.FaceletUtil;

/**
 * Resolves tag sources against the web location of the tag library being created, through the web
 * app's resources, so a tag source may stand in another folder of the web root than its library.
 */
public class TagLibraryUtil {

    private static final ThreadLocal context = new ThreadLocal();

    public static void enterCreateTaglib(String location) {
        context.set(new TaglibCreationContext(location));
    }

    public static void exitCreateTaglib() {
        context.set(null);
    }

    /**
     * Returns null outside a tag library's creation, for a path with a URL scheme, and where the web
     * app has no resource at the resolved path; Facelets then resolves the path itself.
     */
    public static URL getTagURL(String path) throws MalformedURLException {
        TaglibCreationContext ctx = (TaglibCreationContext) context.get();
        if (ctx == null) return null;

        // e.g. "/WEB-INF/my.taglib.xml" and "tags/hello.xhtml" give "/WEB-INF/tags/hello.xhtml"
        String webPath = FaceletUtil.getFaceletPath(null, path, ctx.getLocation());
        if (webPath == null || !webPath.startsWith("/")) return null;

        return FacesContext.getCurrentInstance().getExternalContext().getResource(webPath);
    }
}
