// Stands in for the host agent's SDK: wraps URLs as resources.
package org.zeroturnaround.javarebel.integration.util;

import java.net.URL;

import org.zeroturnaround.javarebel.support.URLResource;

public class ResourceUtil {
  public static URLResource asResource(URL url) {
    return new URLResource(url);
  }
}
