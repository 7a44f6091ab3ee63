// Stands in for the host agent's SDK: helpers for bytecode processors.
package org.zeroturnaround.javarebel.integration.support;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;

public class CBPs {
  private final CtClass ctClass;

  private CBPs(CtClass ctClass) {
    this.ctClass = ctClass;
  }

  public static CBPs process(ClassPool cp, CtClass ctClass) {
    return new CBPs(ctClass);
  }

  /** Inserts the code at the end of each constructor that calls super(..), so it runs once a new instance. */
  public void insertAfterLeafCtors(String src) throws CannotCompileException {
    CtConstructor[] ctors = ctClass.getDeclaredConstructors();
    for (int i = 0; i < ctors.length; i++)
      if (ctors[i].callsSuper())
        ctors[i].insertAfter(src);
  }
}
