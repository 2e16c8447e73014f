/*
 * Row model for one listed file: its path and whether it is selected, a flag FolderActivity flips
 * through setCheck as rows are tapped or selected in bulk.
 */
package pelrenix.reoverdeletedphotos2018.recover_audio;

public class ImageObject {
    String path;
    boolean isCheck;

    public ImageObject(String path, boolean isCheck) {
        this.path = path;
        this.isCheck = isCheck;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
