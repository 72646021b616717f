package com.elvomex.l30band.utils;

/**
 * 全局变量
 */

public class PublicData {
    /** 是否显示Debug log  */
    public static boolean showDebugToast = false;

}
