package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;

import java.util.List;

/**
 * count is a plain field with a default of 0; it is not kept in step with imageList.
 */
public class ImageBucket extends BaseModel {

    private static final long serialVersionUID = 1243217497656113883L;

    public int count = 0;

    public String bucketName;

    public boolean selected = false;

    public List<ImageItem> imageList;

}
