/*
 * Enumerates three certificate cases: a valid CA plus two named alternatives.
 */
package com.cisco.sereno;

public enum CertEnum {
    VALID_CA,
    Kong,
    Tyk;
}
