// Stands in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal, not served by any registry).
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    public boolean camera, crop, edit, forceCrop, cropSquare;
    public int cropWidth, cropHeight;

    public static class Builder {
        private final FunctionConfig c = new FunctionConfig();

        public Builder setEnableCamera(boolean v) {
            c.camera = v;
            return this;
        }

        public Builder setEnableCrop(boolean v) {
            c.crop = v;
            return this;
        }

        public Builder setCropWidth(int v) {
            c.cropWidth = v;
            return this;
        }

        public Builder setCropHeight(int v) {
            c.cropHeight = v;
            return this;
        }

        public Builder setEnableEdit(boolean v) {
            c.edit = v;
            return this;
        }

        public Builder setForceCrop(boolean v) {
            c.forceCrop = v;
            return this;
        }

        public Builder setCropSquare(boolean v) {
            c.cropSquare = v;
            return this;
        }

        public FunctionConfig build() {
            return c;
        }
    }
}
