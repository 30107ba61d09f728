/*
 * Keeps a node's left, right and next links as plain in-memory references. Reading or setting a
 * link is a field access, and link tests compare identity, not equality. write emits nothing for
 * these nodes, so their links are never serialized through OutputBuffer.
 */
package org.daldelin.oak.persist;

import java.io.IOException;

import plaf.OutputBuffer;

// ---------------------------------------------------------------------------
/**
 * Support for leaf sequence within a recursive structure.
 */
abstract class ChainNode extends TreeNode {
	private TreeNode left, 
		right, 
		next;

    @Override
    void reset() {
        // reset clears all three links as well as index, so a reused node keeps no stale
        // neighbours.
        index = -2;
        next = null;
        left = right = null;
    }

    @Override
    final TreeNode getLeft() throws PersistException {
        return left;
    }

    @Override
    final void setLeft(TreeNode newLeft) throws PersistException {
        left = newLeft;
    }

    @Override
    final boolean isLeft(TreeNode v) throws PersistException {
        return left == v;
    }

    @Override
    final boolean isRight(TreeNode v) throws PersistException {
        return right == v;
    }

    @Override
    final TreeNode getRight() throws PersistException {
        return right;
    }

    @Override
    final void setRight(TreeNode newRight) throws PersistException {
        right = newRight;
    }

    @Override
    final TreeNode getNext() throws PersistException {
        return next;
    }

    @Override
    final boolean hasNoNext() {
        return next == null;
    }

    @Override
    final void setNext(TreeNode newNext) throws PersistException {
        next = newNext;
    }
        
    @Override
    final void setIndex(int value) throws PersistException {
        index = value;
    }

    @Override
    final boolean isEnd() throws PersistException {
        // A node is the end either when it has no next node, or when its next node's left link
        // points back at this node; for example, next.getLeft() == this yields true.
        if (hasNoNext()) {
            return true;
        }
        return isSame(next.getLeft());
    }

    @Override
    final boolean isSame(TreeNode v) {
        return v == this;
    }

    @Override
    final void write(final OutputBuffer wob) throws IOException {}

}
