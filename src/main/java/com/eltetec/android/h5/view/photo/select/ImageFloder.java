/*
 * Bean for one folder in a picture chooser. setName can derive the name from dir, and compareTo
 * sorts folders by picture count.
 */
package com.eltetec.android.h5.view.photo.select;

import java.util.List;

/**
 * 一个图片文件夹：路径、名称、封面（第一张图）和图片数；"所有照片"项另带全部图片路径
 */
public class ImageFloder implements Comparable<ImageFloder> {

    /** 文件夹路径 */
    private String dir;

    /** 第一张图片的路径 */
    private String firstImagePath;

    /** 文件夹名称 */
    private String name;

    /** 图片数量 */
    private int count;

    /** 是否为"所有照片"项 */
    private boolean allPhotoDir;

    /** "所有照片"项的全部图片路径 */
    private List<String> allPhotoUrl;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    /**
     * null 表示取路径的最后一段作为名称，如 /sdcard/DCIM/Camera → Camera
     */
    public void setName(String name) {
        // Needs dir set first. A dir with no '/' gives the whole dir, because lastIndexOf returns
        // -1 and the substring starts at 0.
        if (name == null && dir != null) {
            name = dir.substring(dir.lastIndexOf('/') + 1);
        }
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isAllPhotoDir() {
        return allPhotoDir;
    }

    public void setAllPhotoDir(boolean allPhotoDir) {
        this.allPhotoDir = allPhotoDir;
    }

    public List<String> getAllPhotoUrl() {
        return allPhotoUrl;
    }

    public void setAllPhotoUrl(List<String> allPhotoUrl) {
        this.allPhotoUrl = allPhotoUrl;
    }

    /**
     * 图片多的文件夹排在前面
     */
    @Override
    public int compareTo(ImageFloder another) {
        // The arguments are reversed for descending order: with counts 3 and 10, the folder with
        // 10 comes first. Integer.compare avoids the overflow that a subtraction could hit.
        return Integer.compare(another.count, count);
    }
}
