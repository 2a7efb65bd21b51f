// Stand-in for the game engine's activity (the engine is not rebuilt here): a plain Activity
// that remembers the running instance so that Utils can reach its window.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {
    static CocosActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }
}
