// Stands in for the host agent's SDK: a processor whose result the host may cache; this stand-in
// caches nothing.
package org.zeroturnaround.javarebel.integration.support;

public abstract class CacheAwareJavassistClassBytecodeProcessor extends JavassistClassBytecodeProcessor {
}
