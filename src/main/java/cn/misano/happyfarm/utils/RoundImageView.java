/*
 * Adds only a constructor, so it draws exactly like its parent with the default rounded-corner
 * type.
 */
package cn.misano.happyfarm.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 支付页的商品图片，与 ZQImageViewRoundOval 相同
 */
public class RoundImageView extends ZQImageViewRoundOval {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
