/*
 * Pairs one file path with a mutable checked flag; FolderActivity keeps one per grid item and
 * toggles the flag as the user selects.
 */
package pelrenix.reoverdeletedphotos2018.recover_video;

public class ImageObject {
    boolean checked;
    String path;

    public ImageObject(String path, boolean checked) {
        this.path = path;
        this.checked = checked;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCheck() {
        return this.checked;
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
    }
}
