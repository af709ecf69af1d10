package com.taltator.atserp_cloud.utils;

import android.os.Environment;

import java.io.File;

public class Utility {

    /* The folder on external storage where every receipt file is written and the History screen reads. */
    public static void Create_MY_ATTACHMENT_DIR() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/AtsErp_Cloud/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
