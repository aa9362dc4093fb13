package jallero.dict;

/**
 * Comparison operators that GFilter switches on.
 */
public enum ComparisonEnum {
  EQUAL,
  GREATER,
  BETWEEN,
  NOT_EQUAL,
  GREATER_OR_EQUAL,
  LESS,
  LESS_OR_EQUAL,
  LIKE,
  IS_NULL
}
