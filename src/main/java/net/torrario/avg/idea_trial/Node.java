/*
 * A binary tree node holding an expression string and two child links.
 */
package net.torrario.avg.idea_trial;

class Node {

	String expression;
	Node left;
	Node right;
}
