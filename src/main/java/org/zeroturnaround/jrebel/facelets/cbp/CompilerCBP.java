/*
 * Rewrites the Facelets compiler class's bytecode with Javassist as it loads, so that its
 * constructors report the library's implementation version and compile reloads tag libraries
 * before compiling once the instance is initialized.
 */
package org.zeroturnaround.jrebel.facelets.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.CBPs;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class CompilerCBP extends JavassistClassBytecodeProcessor {
  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // The imports let the injected source strings use short class names; they must be registered
    // before those strings are compiled.
    cp.importPackage("org.zeroturnaround.javarebel.util");
    cp.importPackage("com.sun.facelets.compiler");

    CBPs.process(cp, ctClass).insertAfterLeafCtors("VersionStats.reportPackageImplVersion(\"jsf-facelets\", getClass());");
    
    // Reload tag libraries before each compile once the compiler is initialized
    ctClass.getDeclaredMethod("compile").insertBefore("{"
          + "  if (initialized) TagLibraryReloader.reload(libraries);"
          + "}");
  }
}
