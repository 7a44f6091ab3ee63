// Stands in for the host agent's SDK: registers bytecode processors.
package org.zeroturnaround.javarebel;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public interface Integration {
  /** Runs the processor on the named class as it loads; cl is the processor's own class loader. */
  void addIntegrationProcessor(ClassLoader cl, String className, JavassistClassBytecodeProcessor processor);
}
