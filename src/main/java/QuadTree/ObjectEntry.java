/*
 * Declares an empty final class with no fields or methods, so instances hold no state.
 */
package QuadTree;

final public class ObjectEntry {
}
