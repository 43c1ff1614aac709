// Stands in for Simple Facebook's Permission (com.sromku:simple-fb, not on Maven Central): the read
// permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {
    EMAIL,
    PUBLIC_PROFILE
}
