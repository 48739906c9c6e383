/*
 * Stand-in for the agent's collector API: not the agent itself, only what the collector calls,
 * so that it builds and runs through RunCollector.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public abstract class CollectorV2 {

  private final Map<String, Vector<String>> parameterValues = new HashMap<String, Vector<String>>();

  public abstract String[] getCompatibleOS();

  public abstract int getReleaseNumber();

  public abstract String getDescription();

  public abstract Vector getParameters();

  public abstract CollectorTable[] getTables();

  public abstract Message[] executeV2();

  /** Sets the values of a parameter, as the agent does before executeV2; none clears it. */
  public void setParameterValues(String name, String... values) {
    parameterValues.put(name, new Vector<String>(Arrays.asList(values)));
  }

  protected Vector<String> getParameterValues(String name) {
    Vector<String> v = parameterValues.get(name);
    return v == null ? new Vector<String>() : new Vector<String>(v);
  }

  protected void entry(Object o, String method) {
    System.err.println("entry " + o.getClass().getName() + "." + method);
  }

  protected void exit(Object o, String method) {
    System.err.println("exit " + o.getClass().getName() + "." + method);
  }

  protected void stackTrace(Throwable t, Object o, String method) {
    System.err.println("exception in " + o.getClass().getName() + "." + method);
    t.printStackTrace();
  }

  protected void logMessage(String id, String catalog, String defaultText) {
    logMessage(id, catalog, defaultText, null);
  }

  protected void logMessage(String id, String catalog, String defaultText, Object[] params) {
    System.err.println(text(id, catalog, defaultText, params));
  }

  protected Message errorMessage(String id, String catalog, String defaultText, Object[] params) {
    return new Message(id, text(id, catalog, defaultText, params));
  }

  protected Message errorMessage(LocalizedException e) {
    return errorMessage(e.id, e.catalog, e.defaultText, e.params);
  }

  /** The text under id in the bundle catalog where both exist, else id and the default text. */
  static String text(String id, String catalog, String defaultText, Object[] params) {
    String pattern = id + " " + defaultText;
    try {
      pattern = ResourceBundle.getBundle(catalog).getString(id);
    } catch (MissingResourceException e) {
    }
    return MessageFormat.format(pattern, params);
  }

  public static class CollectorTable {
    private final Vector columns = new Vector();

    public CollectorTable(String name) {
    }

    public void addColumn(Column column) {
      columns.add(column);
    }

    public Vector getColumns() {
      return columns;
    }

    public static class Column {
      private final String name;

      public Column(String name, int sqlType, int length) {
        this.name = name;
      }

      public String getName() {
        return name;
      }
    }
  }
}
