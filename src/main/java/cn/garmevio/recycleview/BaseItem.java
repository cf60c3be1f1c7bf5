/*
 * Abstract FrameLayout that implements RecycleItem; the constructors pass straight to FrameLayout,
 * and each concrete item must fill itself from a holder and an index through bind.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseItem extends FrameLayout implements RecycleItem {
    public BaseItem(@NonNull Context context) { super(context); }
    public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs) { super(context, attrs); }
    public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public abstract void bind(FriendHeadView.Holder holder, int index);
}
