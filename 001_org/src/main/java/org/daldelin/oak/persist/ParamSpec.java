/*
 * Holds one parameter's optional flag, data type and source reference.
 */
package org.daldelin.oak.persist;

final class ParamSpec {
    boolean optional;
    DataType type;
    SourceRef source;
    ParamSpec(boolean o, DataType t, SourceRef s) {
        optional = o; type = t; source = s;
    }
}
