/*
 * Declares one boolean-returning method that takes an fd.b_2 argument.
 */
package hd;

public interface a_2 {
    boolean a(fd.b_2 item);
}
