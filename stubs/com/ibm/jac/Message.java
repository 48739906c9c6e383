/*
 * Stand-in for the agent's collector API: a table's rows, or an error with its id and text.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {
  private final String tableName;
  private final Vector dataVector = new Vector();
  private String errorId;
  private String errorText;

  public Message(String tableName) {
    this.tableName = tableName;
  }

  Message(String errorId, String errorText) {
    this(null);
    this.errorId = errorId;
    this.errorText = errorText;
  }

  public String getTableName() {
    return tableName;
  }

  public Vector getDataVector() {
    return dataVector;
  }

  public String getErrorId() {
    return errorId;
  }

  public String getErrorText() {
    return errorText;
  }
}
