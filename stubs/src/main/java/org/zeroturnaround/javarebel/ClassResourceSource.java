// Stands in for the host agent's SDK: finds a class file by class name.
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {
  /** The class file of the named class, or null where there is none. */
  URL getClassResource(String className);
}
