// Stand-in for the Solrevex host: the weight of an attribute.
package com.solrevex.example;

/**
 * The weight of an attribute.
 */
public class AttributeWeight {
}
