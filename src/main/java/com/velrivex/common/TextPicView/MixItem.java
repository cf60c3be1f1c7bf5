/*
 * Row model: type 0 rows carry text, type 1 rows carry an image path in src.
 */
package com.velrivex.common.TextPicView;

public class MixItem {
    public String src = "";
    public String text = "";
    public int type = 0;
}
