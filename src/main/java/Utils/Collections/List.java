package Utils.Collections;

/**
 * An ordered Collection whose elements are reached by index.
 */
public interface List extends Collection
{
}
