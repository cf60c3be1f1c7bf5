/*
 * Abstract FrameLayout-based item that is also a RecycleGroup; its three constructors only forward
 * to BaseItem, so subclasses still have to supply bind and whatever RecycleGroup requires.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public abstract class BaseGroup extends BaseItem implements RecycleGroup {
    public BaseGroup(@NonNull Context context) { super(context); }
    public BaseGroup(@NonNull Context context, @Nullable AttributeSet attrs) { super(context, attrs); }
    public BaseGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
