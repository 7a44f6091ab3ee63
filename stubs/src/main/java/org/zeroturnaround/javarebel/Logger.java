// Stands in for the host agent's SDK: a logger that prints to standard output.
package org.zeroturnaround.javarebel;

public class Logger {
  private final String name;

  Logger(String name) {
    this.name = name;
  }

  public void echo(String msg) {
    System.out.println("[" + name + "] " + msg);
  }

  public void log(String msg) {
    echo(msg);
  }

  public void warn(String msg) {
    echo("WARN " + msg);
  }

  public boolean isInfoEnabled() {
    return true;
  }

  public void info(String msg) {
    echo(msg);
  }

  public void info(String msg, Object arg) {
    echo(fill(msg, new Object[] { arg }));
  }

  public void info(String msg, Object arg1, Object arg2) {
    echo(fill(msg, new Object[] { arg1, arg2 }));
  }

  // Fills each {} with the next argument.
  private static String fill(String msg, Object[] args) {
    StringBuffer sb = new StringBuffer();
    int from = 0;
    for (int i = 0; i < args.length; i++) {
      int at = msg.indexOf("{}", from);
      if (at < 0)
        break;
      sb.append(msg.substring(from, at)).append(args[i]);
      from = at + 2;
    }
    return sb.append(msg.substring(from)).toString();
  }
}
