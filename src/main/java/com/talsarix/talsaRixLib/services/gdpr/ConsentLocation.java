/*
 * Where the user was placed relative to the EAA, with UNDEFINED as a separate state.
 */
package com.talsarix.talsaRixLib.services.gdpr;

public enum ConsentLocation {
    UNDEFINED,
    IN_EAA_OR_UNKNOWN,
    NOT_IN_EAA
}
