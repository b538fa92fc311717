/*
 * Holds a shared, unsynchronized map from string keys to FileUploadTask instances.
 */
package com.jalsaria.cartier.task;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class UploadTaskManager {

	public static Map<String, FileUploadTask> mapUploadTask = new HashMap<String, FileUploadTask>();

}
