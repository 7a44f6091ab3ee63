// Stands in for the host agent: loads the plug-ins that -Drebel.plugins names (jar paths, comma
// separated) and runs the bytecode processors they register on each registered class as it loads.
package org.zeroturnaround.javarebel;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class StubAgent implements Integration, ClassResourceSource, ClassFileTransformer {
  static final StubAgent INSTANCE = new StubAgent();

  // class name -> { registering class loader, processor }
  private final Map processors = new HashMap();

  public static void premain(String args, Instrumentation inst) throws Exception {
    inst.addTransformer(INSTANCE);
    Logger log = LoggerFactory.getInstance();
    String[] jars = System.getProperty("rebel.plugins", "").split(",");
    for (int i = 0; i < jars.length; i++) {
      if (jars[i].trim().length() == 0)
        continue;
      JarFile jar = new JarFile(jars[i].trim());
      inst.appendToSystemClassLoaderSearch(jar);
      String name = jar.getManifest().getMainAttributes().getValue("JavaRebel-Plugin");
      ClassLoader cl = ClassLoader.getSystemClassLoader();
      Plugin plugin = (Plugin) cl.loadClass(name).newInstance();
      log.echo("Found plug-in " + plugin.getId() + " (" + name + ") in " + jars[i]);
      if (plugin.checkDependencies(cl, INSTANCE)) {
        log.echo("Dependencies of " + plugin.getId() + " met, starting it");
        plugin.preinit();
      } else {
        log.echo("Dependencies of " + plugin.getId() + " not met, plug-in not started");
      }
    }
  }

  public URL getClassResource(String className) {
    return ClassLoader.getSystemClassLoader().getResource(className.replace('.', '/') + ".class");
  }

  public synchronized void addIntegrationProcessor(ClassLoader cl, String className, JavassistClassBytecodeProcessor processor) {
    processors.put(className, new Object[] { cl, processor });
  }

  public byte[] transform(ClassLoader loader, String className, Class redefined, ProtectionDomain pd, byte[] bytes) {
    Object[] entry;
    synchronized (this) {
      entry = className == null ? null : (Object[]) processors.get(className.replace('/', '.'));
    }
    if (entry == null)
      return null;
    try {
      // The pool sees the loading class loader, the one given at registration and the system path.
      ClassPool cp = new ClassPool(true);
      cp.insertClassPath(new LoaderClassPath((ClassLoader) entry[0]));
      if (loader != null)
        cp.insertClassPath(new LoaderClassPath(loader));
      CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytes));
      ((JavassistClassBytecodeProcessor) entry[1]).process(cp, loader, ctClass);
      return ctClass.toBytecode();
    } catch (Throwable e) {
      System.err.println("Processing " + className + " failed:");
      e.printStackTrace();
      return null;
    }
  }
}
