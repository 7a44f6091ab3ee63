/*
 * Makes the tag library implementation class implement SourceAwareTagLibrary by adding three
 * backing fields, with a getter and a setter for each. The added methods only read or write their
 * own field, with no checks. Until a setter runs, getSource and getTaglibCreationContext return
 * null and getLastModified returns 0.
 */
package org.zeroturnaround.jrebel.facelets.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class TagLibraryImplCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // The interface is resolved through loadClass, so it must be visible to this processor's own
    // class loader as well as present in cp.
    ctClass.addInterface(cp.get((sourceAwareTagLibraryClass == null ? (sourceAwareTagLibraryClass = loadClass("com.sun.facelets.compiler.SourceAwareTagLibrary")) : sourceAwareTagLibraryClass).getName()));

    // The setters added below are the only code shown here that writes these fields.
    ctClass.addField(new CtField(cp.get("java.net.URL"), "__source", ctClass));
    ctClass.addField(new CtField(CtClass.longType, "__lastModified", ctClass));
    ctClass
        .addField(
            new CtField(cp
                .get((taglibCreationContextClass == null ? (taglibCreationContextClass = loadClass("com.sun.facelets.compiler.TaglibCreationContext")) : taglibCreationContextClass).getName()),
                "__ctx", ctClass));

    // The accessor names must match those SourceAwareTagLibrary declares.
    ctClass
        .addMethod(CtNewMethod.make("public java.net.URL getSource() {" + "  return __source;" + "}", ctClass));
    ctClass.addMethod(CtNewMethod.make("public void setSource(java.net.URL source) {"
        + "  __source = source;" + "}", ctClass));
    ctClass.addMethod(CtNewMethod.make("public long getLastModified() {"
        + "  return __lastModified;" + "}", ctClass));
    ctClass.addMethod(CtNewMethod.make("public void setLastModified(long lastModified) {"
        + "  __lastModified = lastModified;" + "}", ctClass));
    // The return and parameter type names both come from the cached TaglibCreationContext class,
    // so both accessors use the same type as the __ctx field.
    ctClass.addMethod(CtNewMethod.make("public "
        + (taglibCreationContextClass == null ? (taglibCreationContextClass = loadClass("com.sun.facelets.compiler.TaglibCreationContext")) : taglibCreationContextClass).getName() + " getTaglibCreationContext() {"
        + "  return __ctx;" + "}", ctClass));
    ctClass.addMethod(CtNewMethod
        .make("public void setTaglibCreationContext("
            + (taglibCreationContextClass == null ? (taglibCreationContextClass = loadClass("com.sun.facelets.compiler.TaglibCreationContext")) : taglibCreationContextClass).getName() + " ctx) {"
            + "  __ctx = ctx;" + "}", ctClass));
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
   * Cached Class objects; each is loaded on first use and then reused by every later call to
   * process.
   */
  static Class sourceAwareTagLibraryClass;
  static Class taglibCreationContextClass;
}
