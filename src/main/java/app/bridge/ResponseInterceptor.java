/*
 * Names xn.o_2 under a new interface that adds no members.
 */
package app.bridge;

public interface ResponseInterceptor extends xn.o_2 {

}
