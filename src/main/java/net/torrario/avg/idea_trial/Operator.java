/*
 * Gives the unary operators neg, ! and ~ the int codes 1 to 3; each instance holds a code, a size
 * and a position.
 */
package net.torrario.avg.idea_trial;

class Operator {

	static final int NEG = 1; // "neg"
	static final int NOT = 2; // "!"
	static final String STRNEG = "neg";
	static final String STRNOT = "!";	
	
	static final int INV = 3; // "~"
	static final String STRINV = "~";
	
	int operator;
	int size;
	int pos;
}
