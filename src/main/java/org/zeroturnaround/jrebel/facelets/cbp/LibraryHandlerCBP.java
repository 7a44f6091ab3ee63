/*
 * Rewrites the library handler's endElement so that the URLs it builds can come from
 * TagLibraryUtil.getTagURL instead. A missing endElement is caught and leaves the class unchanged.
 */
package org.zeroturnaround.jrebel.facelets.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.NewExpr;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class LibraryHandlerCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("java.net");
    try {
      ctClass.getDeclaredMethod("endElement").instrument(new ExprEditor() {
        @Override
        public void edit(NewExpr e) throws CannotCompileException {
          // Matches only constructor expressions of java.net.URL; every other new expression is
          // kept as it is.
          if ((urlClass == null ? (urlClass = loadClass("java.net.URL")) : urlClass).getName().equals(e.getClassName())) {
            // $2 is the constructor's second argument. If getTagURL returns null, the original
            // constructor call runs and its URL becomes the value of the expression.
            e
                .replace("{  URL result = "
                    + (tagLibraryUtilClass == null ? (tagLibraryUtilClass = loadClass("com.sun.facelets.compiler.TagLibraryUtil")) : tagLibraryUtilClass).getName()
                    + ".getTagURL($2);"
                    + "  if (result == null) {"
                    + "    result = $proceed($$);" + "  }" + "  $_ = result;" + "}");
          }
        }
      });
    } catch (NotFoundException e) {
    }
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
   * Cached Class objects used only for their names.
   */
  static Class urlClass;
  static Class tagLibraryUtilClass;
}
