/*
 * Lists five dimension kinds as plain constants without fields or behaviour.
 */
package alneza.multi;

public enum DimType{
	PATH,CALL,SEQUENCE,RETURN,NONE
}
