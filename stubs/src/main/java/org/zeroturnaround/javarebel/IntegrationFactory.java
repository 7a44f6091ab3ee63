// Stands in for the host agent's SDK: hands out the host's Integration.
package org.zeroturnaround.javarebel;

public class IntegrationFactory {
  public static Integration getInstance() {
    return StubAgent.INSTANCE;
  }
}
