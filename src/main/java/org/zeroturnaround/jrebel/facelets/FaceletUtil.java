package org.zeroturnaround.jrebel.facelets;

import java.net.URL;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.support.ResourceUtils;

public class FaceletUtil {
  private static final Logger log = LoggerFactory.getLogger("Facelets");

  /**
   * Returns path unchanged unless originalPath is absolute and path is relative without a URL
   * scheme.
   */
  public static String getFaceletPath(URL src, String path, String originalPath) {
    String faceletPath = getFaceletPathImpl(src, path, originalPath);
    if (log.isInfoEnabled())
      log.info(
          new StringBuffer()
              .append("Getting facelet path src='")
              .append(src)
              .append("', path='")
              .append(path)
              .append("', originalPath='")
              .append(originalPath)
              .append("' -> '")
              .append(faceletPath)
              .append("'.")
              .toString());
    return faceletPath;
  }

  private static String getFaceletPathImpl(URL src, String path, String originalPath) {
    // With no original path there is no folder to resolve against.
    if (originalPath == null) return path;

    if (!originalPath.startsWith("/")) return path;

    // the original path is absolute, so a relative path is resolved against
    // the original path's folder.

    if (path == null || path.startsWith("/")) return path;

    // a path carrying a URL scheme is kept as it is
    if (ResourceUtils.isUrl(path)) return path;

    return combine(originalPath, path);
  }

  public static String combine(String parent, String relative) {
    // strip trailing slashes unless root folder

    while (parent.length() > 1 && parent.endsWith("/"))
      parent = parent.substring(0, parent.length() - 1);

    // parent always starts with "/", so lastSlash is at least 0 and the kept prefix always ends in
    // a slash.
    int lastSlash = parent.lastIndexOf('/');

    // Drops the last segment, so "/a/b/" with "c.xhtml" gives "/a/c.xhtml", and "/" with "c.xhtml"
    // gives "/c.xhtml".
    return new StringBuffer().append(parent.substring(0, lastSlash + 1)).append(relative).toString();
  }
}
