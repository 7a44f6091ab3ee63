/*
 * Patches the facelet factory class so facelets are checked for changes and tagged with the path
 * they were requested under. Every constructor ends by forcing refreshPeriod to 1000.
 * needsToBeRefreshed, when present, is replaced by a timestamp comparison. getFacelet(String)
 * hands its argument to any returned facelet that implements JrDefaultFacelet, the interface
 * DefaultFaceletCBP adds to the facelet class.
 */
package org.zeroturnaround.jrebel.facelets.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtConstructor;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;

public class DefaultFaceletFactoryCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("org.zeroturnaround.javarebel");
    cp.importPackage("org.zeroturnaround.javarebel.integration.util");

    CtConstructor[] constructors = ctClass.getConstructors();
    for (int i = 0; i < constructors.length; i++) {
      CtConstructor constructor = constructors[i];
      // insertAfter runs after the constructor's own body, so this value replaces whatever the
      // constructor assigned.
      constructor.insertAfter("this.refreshPeriod = 1000;");
    }

    // A refreshPeriod of -1 turns the check off. Otherwise a source newer than the facelet's
    // create time, or one whose lastModified is 0, counts as changed. Example: with a create time
    // of 5000, a lastModified of 7000 gives true and 4000 gives false.
    if (JavassistUtil.hasDeclaredMethod(ctClass, "needsToBeRefreshed"))
      ctClass
          .getDeclaredMethod("needsToBeRefreshed")
          .setBody(
              "{"
                  + "  if (this.refreshPeriod != -1) {"
                  + "    long lastModified = ResourceUtil.asResource($1.getSource()).lastModified();"
                  + "    if (lastModified == 0 || lastModified > $1.getCreateTime()) {"
                  + "      Logger log = LoggerFactory.getLogger(\"Facelets\");"
                  + "      log.info(\"Facelet '{}' has changed.\", $1.getSource());"
                  + "      return true;" + "    }" + "  }" + "  return false;" + "}");
    else {
      // Without that method the class keeps its own refresh logic, and only a warning is logged.
      LoggerFactory.getLogger("Facelets").warn(
          "No 'needsToBeRefreshed(..)' method in this DefaultFaceletFactory class.");
    }

    CtMethod getFaceletMethod = ctClass.getDeclaredMethod("getFacelet",
        cp.get(new String[] { (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName() }));
    // Only the first recorded path sticks: a facelet that already has an original path is not
    // overwritten, and results of other types are left alone.
    getFaceletMethod.insertAfter(new StringBuffer().append("{  if ($_ instanceof ").append(
        (jrDefaultFaceletClass == null ? (jrDefaultFaceletClass = loadClass("com.sun.facelets.impl.JrDefaultFacelet")) : jrDefaultFaceletClass).getName()).append(
        ") {    ").append(
        (jrDefaultFaceletClass == null ? (jrDefaultFaceletClass = loadClass("com.sun.facelets.impl.JrDefaultFacelet")) : jrDefaultFaceletClass).getName()).append(
        " df = (").append(
        (jrDefaultFaceletClass == null ? (jrDefaultFaceletClass = loadClass("com.sun.facelets.impl.JrDefaultFacelet")) : jrDefaultFaceletClass).getName()).append(
        ") $_;" + "    if (df.getOriginalPath() == null) {" + "      df.setOriginalPath($1);"
            + "    }" + "   }" + "}").toString());
  }

  // Resolves a class by name, reporting a missing class as NoClassDefFoundError
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Cached Class objects used only for their names in the generated source.
   */
  static Class jrDefaultFaceletClass;
  static Class stringClass;
}
