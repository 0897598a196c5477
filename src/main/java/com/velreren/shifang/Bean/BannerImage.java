/*
 * Holds the image address that ImageBanner loads for each banner page.
 */
package com.velreren.shifang.Bean;

/**
 * Des:轮播图实体类
 */
public class BannerImage {
    private String img;

    public String getImg() {
        return img;
    }
}
