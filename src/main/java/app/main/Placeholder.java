/*
 * An empty class that holds no state and defines no behavior.
 */
package app.main;

public class Placeholder {
}
