/*
 * Extends ValueSource and adds no methods of its own.
 */
package plaf;

public interface ResolvableSource extends ValueSource {

}
