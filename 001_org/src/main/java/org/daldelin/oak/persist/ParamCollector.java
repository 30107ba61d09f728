package org.daldelin.oak.persist;

import java.util.ArrayList;

/**
 * Collects the parameter markers of an expression tree, in order.
 */
final class ParamCollector extends ArrayList<Expression> {

	private static final long serialVersionUID = 1L;
}
