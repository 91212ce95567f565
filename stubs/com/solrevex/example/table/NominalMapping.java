// Stand-in for the Solrevex host: the mapping of nominal values.
package com.solrevex.example.table;

/**
 * Maps the values of a nominal attribute to indices.
 */
public interface NominalMapping {
}
