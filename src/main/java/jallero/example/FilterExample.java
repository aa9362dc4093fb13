package jallero.example;

import com.fasterxml.jackson.databind.ObjectMapper;

import jallero.filter.GFilter;

/**
 * Binds one JSON request body from standard input into a GFilter, as a web service would, and
 * prints its filter and sort.
 */
public class FilterExample {

  public static void main(String[] args) throws Exception {
    GFilter gFilter = new ObjectMapper().readValue(System.in, GFilter.class);
    System.out.println("filter: " + gFilter.createFilter());
    System.out.println("sort: " + gFilter.getSort());
  }

}
