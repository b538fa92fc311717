/*
 * Push message model with four short string fields; isValide reports whether both t and c are
 * non-empty.
 */
package com.jalsaria.cartier.model;

import android.text.TextUtils;

import com.example.horaceking.datamodel.BaseModel;

public class PushMsg  extends BaseModel{

	public String t;
	public String c;
    public String s;
    public String k;
    
    public Boolean isValide(){
    	if(TextUtils.isEmpty(t) || TextUtils.isEmpty(c)){
    		return false;
    	}else{
    		return true;
    	}
    }
}
