// Stands in for GalleryFinal (cn.finalteam.galleryfinal, not served by any registry), the gallery and
// camera picker: it keeps the configuration; having no picker screen, it reports each open as failed
// (the app picks its avatar through OpenPhotoOrCamera and CropActivity).
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public final class GalleryFinal {
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static CoreConfig coreConfig;

    private GalleryFinal() {
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        fail(requestCode, callback);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        fail(requestCode, callback);
    }

    /**
     * The failure is reported before the open call returns; GalleryFinal itself answers later,
     * from its picker screen.
     */
    private static void fail(int requestCode, OnHanlderResultCallback callback) {
        if (callback != null) {
            callback.onHanlderFailure(requestCode, coreConfig == null ? "GalleryFinal not initialised" : "no picker");
        }
    }
}
