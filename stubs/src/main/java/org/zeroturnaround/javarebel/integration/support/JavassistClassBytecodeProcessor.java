// Stands in for the host agent's SDK: a processor that rewrites a class with Javassist as it loads.
package org.zeroturnaround.javarebel.integration.support;

import javassist.ClassPool;
import javassist.CtClass;

public abstract class JavassistClassBytecodeProcessor {
  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;
}
