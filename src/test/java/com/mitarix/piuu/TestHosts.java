package com.mitarix.piuu;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test-side helpers for the host (Robolectric).
 */
public class TestHosts {

    /**
     * FileProvider keeps its roots in a static cache, and Robolectric keeps classes loaded across
     * tests while giving each test new folders: clear it so the roots are this test's own.
     */
    public static void resetFileProviderRoots() throws Exception {
        // Reflects on androidx FileProvider's private field by name; if the library renames it,
        // this throws NoSuchFieldException. The field is static, hence get(null).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
