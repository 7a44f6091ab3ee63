// Stands in for the host agent's SDK: a plug-in that the host finds and starts.
package org.zeroturnaround.javarebel;

public interface Plugin {
  boolean checkDependencies(ClassLoader cl, ClassResourceSource crs);

  String getAuthor();

  String getDescription();

  String getId();

  String getName();

  String getWebsite();

  void preinit();
}
