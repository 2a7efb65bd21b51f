// Stand-in for the sign-in SDK's access token: a request only carries it along.
package com.facebook;

public final class u {
}
