// Stand-in for a reference value of the embedded store (a link to a stored object).
package org.daldelin.oak.persist;

public class Reference {
}
