/*
 * A plain holder whose package-private fields other classes in this package read and set directly.
 */
package com.velrivex.common.TextPicView;

/**
 * 记录光标所处的edittext以及光标在edittext的相对位置
 */
public class EditCursor {
    String content = "";//edittext文本内容
    int position;//光标所处edittext的位置
    int cursorindex;//光标选择到edittext的相对位置
}
