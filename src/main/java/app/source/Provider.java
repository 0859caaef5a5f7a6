/*
 * Interface that adds a single getSource accessor, returning l_2, to v0_2.
 */
package app.source;

import b6.v0_2;

import r6.l_2;

public interface Provider extends v0_2 {

    l_2 getSource();
}
