// Stand-in for multi-image-selector's Image bean (me.nereo.multi_image_selector.bean.Image): one
// picture or video on the phone; written for this app, called members only. Two images are equal
// when their paths are, as the grid adapters' contains/remove rely on.
package me.nereo.multi_image_selector.bean;

public class Image {
    public String path;
    public String name;
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Image)) {
            return false;
        }
        Image other = (Image) o;
        return path == null ? other.path == null : path.equalsIgnoreCase(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
