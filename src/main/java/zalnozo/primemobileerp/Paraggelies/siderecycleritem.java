/*
 * Declares an empty class with no fields or methods of its own.
 */
package zalnozo.primemobileerp.Paraggelies;

public class siderecycleritem {
}
