/*
 * Rewrites a facelet class at load time so each instance remembers the absolute path it was first
 * requested under, and resolves relative includes against that path. process runs three Javassist
 * passes in a fixed order. First it adds the path field, its accessors and the JrDefaultFacelet
 * interface. Next it reroutes resolveURL calls inside getRelativePath through FaceletUtil. Last it
 * adds a String-prefixed copy of the URL include overload and redirects include calls in the
 * String overload to that copy. The later passes compile source that names __originalPath,
 * setOriginalPath and the new overload, so they compile only after the earlier steps have added
 * them.
 */
package org.zeroturnaround.jrebel.facelets.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class DefaultFaceletCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Lets the compiled snippets below name Logger and LoggerFactory without their package.
    cp.importPackage("org.zeroturnaround.javarebel");

    implementJrDefaultFacelet(cp, ctClass);
    patchGetRelativePathMethod(ctClass);
    instrumentIncludeMethod(cp, ctClass);
  }

  private void implementJrDefaultFacelet(ClassPool cp, CtClass ctClass) throws NotFoundException,
      CannotCompileException {
    // The interface name comes from a Class that is loaded once and cached in a static field;
    // loadClass resolves it through this processor's own class loader, not cl, so the class must
    // be visible there.
    ctClass.addInterface(cp.get((jrDefaultFaceletClass == null ? (jrDefaultFaceletClass = loadClass("com.sun.facelets.impl.JrDefaultFacelet")) : jrDefaultFaceletClass).getName()));
    // Starts null on every instance; getRelativePath and the String include overload both read it,
    // so until setOriginalPath runs they fall back to their unpatched paths.
    ctClass.addField(new CtField(cp.get("java.lang.String"), "__originalPath", ctClass));

    ctClass.addMethod(CtNewMethod.make("public String getOriginalPath() {"
        + "  return this.__originalPath;" + "}", ctClass));
    ctClass
        .addMethod(CtNewMethod
            .make(
                "public void setOriginalPath(String path) {"
                    + "  Logger log = LoggerFactory.getLogger(\"Facelets\");"
                    + "  log.info(\"Set original path to '{}' for facelet {}\", path, this);"
                    + "  this.__originalPath = path;" + "}", ctClass));
  }

  private void patchGetRelativePathMethod(CtClass ctClass) throws CannotCompileException, NotFoundException {
    ctClass.getDeclaredMethod("getRelativePath").instrument(new ExprEditor() {
      @Override
      public void edit(MethodCall m) throws CannotCompileException {
        // Each resolveURL call keeps its first argument, but its second argument is replaced by
        // FaceletUtil.getFaceletPath, computed from the original path argument and __originalPath.
        if ("resolveURL".equals(m.getMethodName())) {
          m.replace("{"
              + "  String path = $2;"
              + "  String originalPath = this.__originalPath;"
              + "  String newPath = "
              + (faceletUtilClass == null ? (faceletUtilClass = loadClass("org.zeroturnaround.jrebel.facelets.FaceletUtil")) : faceletUtilClass).getName()
              + ".getFaceletPath($1, path, originalPath);"
              + "  $_ = $proceed($1, newPath);" + "}");
        }
      }
    });
  }

  private void instrumentIncludeMethod(ClassPool cp, CtClass ctClass) throws CannotCompileException, NotFoundException {
    CtMethod method = ctClass.getDeclaredMethod("include", cp
        .get(new String[] { "com.sun.facelets.impl.DefaultFaceletContext", "javax.faces.component.UIComponent",
            "java.net.URL" }));
    // The copy gets a new leading String parameter, which shifts the original parameters to
    // $2..$4, and a local path holding that String, set before the copied body runs.
    CtMethod copy = CtNewMethod.copy(method, "include", ctClass, null);
    copy.insertParameter(cp.get((stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName()));
    copy.addLocalVariable("path", cp.get("java.lang.String"));
    copy.insertBefore("path = $1;");

    copy.instrument(new ExprEditor() {
      @Override
      public void edit(MethodCall m) throws CannotCompileException {
        // Inside the copy, an absolute path such as "/pages/a.xhtml" is stored on the facelet the
        // call targets before the call proceeds; a relative or null path leaves that facelet
        // unchanged.
        if ("include".equals(m.getMethodName())) {
          m.replace("{"
              + "  if (path != null && path.startsWith(\"/\"))"
              + "    $0.setOriginalPath(path);" + "  $_ = $proceed($$);" + "}");
        }
      }
    });

    // Must be added before the next pass, whose replacement source calls this overload.
    ctClass.addMethod(copy);

    method = ctClass.getDeclaredMethod("include", cp
        .get(new String[] { "com.sun.facelets.impl.DefaultFaceletContext", "javax.faces.component.UIComponent",
            "java.lang.String" }));
    method.addLocalVariable("relativePath", cp.get("java.lang.String"));
    // relativePath captures the third argument so the replacement below can test it.
    method.insertBefore("relativePath = $3;");
    method.instrument(new ExprEditor() {
      @Override
      public void edit(MethodCall m) throws CannotCompileException {
        if (m.getMethodName().equals("include")) {
          // With an absolute __originalPath and a relative, non-URL relativePath, the combined
          // path is passed to the added overload; an absolute relativePath is passed as it is; in
          // every other case the call proceeds unchanged. Example: __originalPath "/a/page.xhtml"
          // with relativePath "inc.xhtml" takes the first branch.
          m
              .replace("if (this.__originalPath != null"
                  + "     && this.__originalPath.startsWith(\"/\")"
                  + "    && !relativePath.startsWith(\"/\")"
                  + "    && !"
                  + (resourceUtilsClass == null ? (resourceUtilsClass = loadClass("org.zeroturnaround.javarebel.support.ResourceUtils")) : resourceUtilsClass).getName()
                  + ".isUrl(relativePath)) {"
                  + "  String path = "
                  + (faceletUtilClass == null ? (faceletUtilClass = loadClass("org.zeroturnaround.jrebel.facelets.FaceletUtil")) : faceletUtilClass).getName()
                  + ".combine(__originalPath, relativePath);"
                  + "  include(path, $$);"
                  + "} else if (relativePath.startsWith(\"/\")) {"
                  + "  include(relativePath, $$);" + "} else {" + "  $proceed($$);" + "}");
        }
      }
    });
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
   * Cached Class objects, used only for their names in the generated source; each stays null until
   * its first loadClass.
   */
  static Class faceletUtilClass;
  static Class jrDefaultFaceletClass;
  static Class stringClass;
  static Class resourceUtilsClass;
}
