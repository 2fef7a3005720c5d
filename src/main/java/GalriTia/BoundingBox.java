/*
 * Empty final class in the GalriTia package; it declares no fields or methods.
 */
package GalriTia;

public final class BoundingBox {
};
