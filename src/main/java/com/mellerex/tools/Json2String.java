/*
 * Adds no members; JsonString's static methods are also reachable through this name.
 */
package com.mellerex.tools;

public class Json2String extends JsonString {
}
