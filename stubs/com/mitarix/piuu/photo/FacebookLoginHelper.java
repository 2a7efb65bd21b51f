// Stand-in for the Facebook sign-in service, which is not rebuilt: it takes the activity results
// that the activity hands on and does nothing with them.
package com.mitarix.piuu.photo;

import android.content.Intent;

public class FacebookLoginHelper {
    private static final FacebookLoginHelper instance = new FacebookLoginHelper();

    public static FacebookLoginHelper getInstance() {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
