/*
 * Three logical operators, AND, OR and NOT, as plain constants.
 */
package jallero.dict;

public enum LogicalEnum {
  AND,
  OR,
  NOT
}
