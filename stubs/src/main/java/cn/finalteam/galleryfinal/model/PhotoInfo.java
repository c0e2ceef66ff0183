// Stands in for GalleryFinal's PhotoInfo (cn.finalteam.galleryfinal, not served by any registry).
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }
}
