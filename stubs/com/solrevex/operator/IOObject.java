// Stand-in for the Solrevex host: an object passed between operators.
package com.solrevex.operator;

/**
 * An object that operators take as input and give as output.
 */
public interface IOObject {

	Annotations getAnnotations();
}
