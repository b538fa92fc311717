package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;
import com.example.horaceking.datamodel.LocalImageModel;

/**
 * One local image with thumbnail and source paths; isSelected starts false.
 */
public class ImageItem extends BaseModel {
	
    private static final long serialVersionUID = -7188270558443739436L;
    
    public String imageId;

    public String thumbnailPath;

    public String sourcePath;

    public String bucketName;

    public boolean isSelected = false;
    
    public LocalImageModel localImage;
    

}
