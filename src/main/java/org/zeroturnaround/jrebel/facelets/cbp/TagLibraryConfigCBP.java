package org.zeroturnaround.jrebel.facelets.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

/**
 * Hands each tag library that TagLibraryConfig.create(URL) returns, with that URL, to
 * TagLibraryReloader, which watches its source.
 */
public class TagLibraryConfigCBP extends CacheAwareJavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("com.sun.facelets.compiler");
    ctClass.getDeclaredMethod("create").insertAfter("TagLibraryReloader.initTaglib($_, $1);");
  }
}
