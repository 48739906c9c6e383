/*
 * Stand-in for the agent: does the agent's part for one collector and prints what it returns.
 * Usage: RunCollector COLLECTOR_CLASS [NAME=VALUE ...]; a NAME may repeat to give several values.
 */
package com.ibm.jac;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RunCollector {

  public static void main(String[] args) throws Exception {
    CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    String os = System.getProperty("os.name").toUpperCase();
    if (!Arrays.asList(collector.getCompatibleOS()).contains(os)) {
      refuse(args[0] + " does not run on " + os);
    }
    Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      String name = eq < 0 ? args[i] : args[i].substring(0, eq);
      if (eq < 0 || !collector.getParameters().contains(name)) {
        refuse("Not a parameter of " + args[0] + ": " + args[i]);
      }
      if (!values.containsKey(name)) {
        values.put(name, new ArrayList<String>());
      }
      values.get(name).add(args[i].substring(eq + 1));
    }
    System.out.println(args[0] + " release " + collector.getReleaseNumber());
    System.out.println(collector.getDescription());
    for (Map.Entry<String, List<String>> e : values.entrySet()) {
      collector.setParameterValues(e.getKey(), e.getValue().toArray(new String[0]));
    }
    print(collector.executeV2());
  }

  /** Prints each message: its table name and rows, tab-separated with null as NULL, or its error. */
  public static void print(Message[] messages) {
    for (Message message : messages) {
      if (message.getErrorId() != null) {
        System.out.println(message.getErrorText());
        continue;
      }
      System.out.println(message.getTableName());
      for (Object row : message.getDataVector()) {
        Object[] columns = (Object[]) row;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
          line.append(i == 0 ? "" : "\t").append(columns[i] == null ? "NULL" : columns[i]);
        }
        System.out.println(line);
      }
    }
  }

  private static void refuse(String why) {
    System.err.println(why);
    System.exit(2);
  }
}
