// Stand-in for the SDK's unchecked exception, raised with a message.
package com.facebook;

public class g0 extends RuntimeException {
    public g0(String message) {
        super(message);
    }
}
