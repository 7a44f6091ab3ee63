/*
 * Patches the facelet view handler so it always runs in development mode and wraps each tag
 * library creation in initializeCompiler with the taglib location it came from. The location is
 * captured from each getResource call into a method-local variable. That variable is passed to an
 * added helper, which brackets TagLibraryConfig.create with TagLibraryUtil enter and exit calls.
 */
package org.zeroturnaround.jrebel.facelets.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class FaceletViewHandlerCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Sits outside the try, so a class without initializeMode makes process throw.
    ctClass.getDeclaredMethod("initializeMode").insertAfter("developmentMode = true;");

    // A missing initializeCompiler raises NotFoundException, which is caught, so the tag library
    // part is skipped while the development-mode change stays in place.
    try {
      cp.importPackage("java.net");
      cp.importPackage("com.sun.facelets.compiler");
      cp.importPackage("com.sun.facelets.tag");

      CtMethod method = ctClass.getDeclaredMethod("initializeCompiler");
      // The finally block makes exitCreateTaglib run even when create throws, so the enter and
      // exit calls stay paired.
      ctClass
          .addMethod(CtNewMethod
              .make(
                  "private TagLibrary __createTagLibrary(String taglibLocation, URL src) {"
                      + "  "
                      + (tagLibraryUtilClass == null ? (tagLibraryUtilClass = loadClass("com.sun.facelets.compiler.TagLibraryUtil")) : tagLibraryUtilClass).getName()
                      + ".enterCreateTaglib(taglibLocation);"
                      + "  try {"
                      + "    return TagLibraryConfig.create(src);"
                      + "  } finally {"
                      + "    "
                      + (tagLibraryUtilClass == null ? (tagLibraryUtilClass = loadClass("com.sun.facelets.compiler.TagLibraryUtil")) : tagLibraryUtilClass).getName()
                      + ".exitCreateTaglib();" + "  }" + "}", ctClass));

      method
          .addLocalVariable("__taglibLocation", cp.get((stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName()));
      // Starts null, so a create call with no getResource call before it passes a null location.
      method.insertBefore("__taglibLocation = null;");
      method.instrument(new ExprEditor() {
        @Override
        public void edit(MethodCall m) throws CannotCompileException {
          if ("getResource".equals(m.getMethodName())) {
            // Records the first argument of the most recent getResource call for the next create
            // call.
            m.replace("{  __taglibLocation = $1;  $_ = $proceed($$);}");
          } else if ("create".equals(m.getMethodName()) && m.getClassName().endsWith("TagLibraryConfig")) {
            // $$ forwards the create arguments, so this compiles only where create takes the
            // single URL the helper expects.
            m.replace("{  $_ = __createTagLibrary(__taglibLocation, $$);}");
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

  static Class tagLibraryUtilClass;
  static Class stringClass;
}
