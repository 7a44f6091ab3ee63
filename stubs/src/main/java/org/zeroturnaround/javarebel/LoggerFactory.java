// Stands in for the host agent's SDK: hands out loggers.
package org.zeroturnaround.javarebel;

public class LoggerFactory {
  private static final Logger instance = new Logger("host");

  public static Logger getLogger(String name) {
    return new Logger(name);
  }

  public static Logger getInstance() {
    return instance;
  }
}
