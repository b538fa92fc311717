/*
 * Carries the URLs of one image in several sizes. buildImageModelFromName fills every field from
 * one image name: path keeps the name as given, and the big, small, square and 180x180 URLs share
 * one host and differ only in suffix.
 */
package com.example.horaceking.datamodel;

/**
 * 图片链接
 */
public class ImageUrlModel extends BaseModel {

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSquare_180() {
        return square_180;
    }

    public void setSquare_180(String square_180) {
        this.square_180 = square_180;
    }

    public String getSquare() {
        return square;
    }

    public void setSquare(String square) {
        this.square = square;
    }

    public String getBig() {
        return big;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    private static final long serialVersionUID = 5441187061745589985L;

    public String path;

    public String small;

    public String big;

    public String square;

    public String square_180;

    /**
     * 根据图片名称生成imageurlModel对象
     * @param imgName
     * @return
     */
    public static ImageUrlModel buildImageModelFromName(String imgName){
        // Every "#up" in the name is removed for the URLs only; path still holds the unmodified
        // name.
        String originName = imgName.replace("#up", "");
        // The host number is the first character's code mod 3 plus 4, so it is 4, 5 or 6; for
        // example, 'a' (97) gives 97 % 3 + 4 = 5. If the name is empty after removing "#up",
        // charAt(0) throws StringIndexOutOfBoundsException.
        int random = originName.charAt(0) % 3 + 4;
        ImageUrlModel urlModel = new ImageUrlModel();
        urlModel.path = imgName;
        urlModel.big = "http://img" + random + ".imagehost.example/" + originName + "_bi";
        urlModel.small = "http://img" + random + ".imagehost.example/" + originName + "_sm";
        urlModel.square_180 = "http://img" + random + ".imagehost.example/" + originName + "_180x180";
        urlModel.square = "http://img" + random + ".imagehost.example/" + originName + "_sq";
        return urlModel;
    }

}
