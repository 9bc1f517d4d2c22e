/*
 * Enumerates product kinds as three constants: Invalid, Inapp and Subs.
 */
package jp.obririx.prospia;

public enum ProductType {
  Invalid, Inapp, Subs
}
