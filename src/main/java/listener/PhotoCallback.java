package listener;

/**
 * Told of a captured photo: the saved copy's path, its preview path and a result code.
 */
public interface PhotoCallback {
    void onPhotoResult(String path, String previewPath, int code);
}
