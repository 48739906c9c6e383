/*
 * Stand-in for the agent's collector API: an error that carries a message id, its catalog,
 * a default text and its parameters.
 */
package com.ibm.jac;

public class LocalizedException extends Exception {
  final String id;
  final String catalog;
  final String defaultText;
  final Object[] params;

  public LocalizedException(String id, String catalog, String defaultText, Object[] params) {
    super(CollectorV2.text(id, catalog, defaultText, params));
    this.id = id;
    this.catalog = catalog;
    this.defaultText = defaultText;
    this.params = params;
  }
}
