// Stand-in for the SDK's HTTP method enum; c is the method an upload request is built with.
package com.facebook;

public enum r0 {
    c
}
