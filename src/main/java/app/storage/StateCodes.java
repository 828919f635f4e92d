/*
 * Groups integer state codes as named constants; the values are not sequential.
 */
package app.storage;

public class StateCodes {

    public static final int stateOne = 1;
    public static final int stateSeven = 7;
    public static final int stateSix = 6;
    public static final int stateThree = 3;
}
