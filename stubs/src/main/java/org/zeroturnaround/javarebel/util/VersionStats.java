// Stands in for the host agent's SDK: reports the versions of the libraries that run.
package org.zeroturnaround.javarebel.util;

import java.util.jar.Attributes;
import java.util.jar.JarInputStream;

import org.zeroturnaround.javarebel.LoggerFactory;

public class VersionStats {
  public static void reportPackageImplVersion(String name, Class c) {
    String version;
    try {
      // Read from the class's own jar: a package may be defined from another jar first.
      JarInputStream jar = new JarInputStream(c.getProtectionDomain().getCodeSource().getLocation().openStream());
      version = jar.getManifest().getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
      jar.close();
    } catch (Exception e) {
      version = c.getPackage().getImplementationVersion();
    }
    LoggerFactory.getInstance().echo("Running " + name + " " + version);
  }
}
