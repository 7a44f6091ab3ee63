// Stands in for the host agent's SDK: a resource behind a URL.
package org.zeroturnaround.javarebel.support;

import java.io.File;
import java.net.URL;

public class URLResource {
  private final URL url;

  public URLResource(URL url) {
    this.url = url;
  }

  /** The last-modified time of the file or URL, or 0 where it cannot be read. */
  public long lastModified() {
    try {
      if ("file".equals(url.getProtocol()))
        return new File(url.toURI()).lastModified();
      return url.openConnection().getLastModified();
    } catch (Exception e) {
      return 0;
    }
  }
}
