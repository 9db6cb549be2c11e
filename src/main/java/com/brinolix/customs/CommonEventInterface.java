/*
 * Parameterless callback with no result; implementers define what it signals.
 */
package com.brinolix.customs;

public interface CommonEventInterface {
    public void doSomething();
}
