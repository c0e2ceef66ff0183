// Stands in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal, not served by any registry).
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public int titleBarBgColor;

    public static class Builder {
        private final ThemeConfig t = new ThemeConfig();

        public Builder setTitleBarBgColor(int color) {
            t.titleBarBgColor = color;
            return this;
        }

        public ThemeConfig build() {
            return t;
        }
    }
}
