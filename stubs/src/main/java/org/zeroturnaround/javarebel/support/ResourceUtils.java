// Stands in for the host agent's SDK: resource helpers.
package org.zeroturnaround.javarebel.support;

import java.net.MalformedURLException;
import java.net.URL;

public class ResourceUtils {
  /** True where the path is a URL with a scheme that Java knows, e.g. "file:/a" or "http://h/a". */
  public static boolean isUrl(String path) {
    try {
      new URL(path);
      return true;
    } catch (MalformedURLException e) {
      return false;
    }
  }
}
