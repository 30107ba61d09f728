/*
 * Declares what subclasses implement: an index, left, right and next links with getters, setters
 * and comparisons, an end test, a reset, and writing the node to an OutputBuffer.
 */
package org.daldelin.oak.persist;

import java.io.IOException;

import plaf.OutputBuffer;

/**
 * A node of a tree: its index and its links to the left, right and next nodes.
 */
abstract class TreeNode {

	int index;

	abstract void reset();

	abstract TreeNode getLeft() throws PersistException;

	abstract void setLeft(TreeNode newLeft) throws PersistException;

	abstract boolean isLeft(TreeNode v) throws PersistException;

	abstract boolean isRight(TreeNode v) throws PersistException;

	abstract TreeNode getRight() throws PersistException;

	abstract void setRight(TreeNode newRight) throws PersistException;

	abstract TreeNode getNext() throws PersistException;

	/**
	 * Unlike the other link methods, this test is declared to throw no PersistException.
	 */
	abstract boolean hasNoNext();

	abstract void setNext(TreeNode newNext) throws PersistException;

	abstract void setIndex(int value) throws PersistException;

	abstract boolean isEnd() throws PersistException;

	abstract boolean isSame(TreeNode v);

	abstract void write(OutputBuffer wob) throws IOException;
}
