// Stand-in for the game engine's global store: keeps the string that the activity hands it.
package com.cocos.lib;

public class GlobalObject {
    private static String bStr;

    public static void setBStr(String value) {
        bStr = value;
    }
}
