/*
 * A Fresco SimpleDraweeView that sets a photo placeholder drawable as its background in every
 * constructor. The placeholder therefore appears whether the view is built in code, inflated from
 * XML or given a ready hierarchy.
 */
package com.cyromex.alumnus.stickerapp.custom;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyromex.alumnus.stickerapp.R;

public class PersonalSimpleDrawee extends SimpleDraweeView {

    public PersonalSimpleDrawee(Context context) {
        super(context);
        applyPlaceholder(context);
    }

    public PersonalSimpleDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyPlaceholder(context);
    }

    public PersonalSimpleDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyPlaceholder(context);
    }

    public PersonalSimpleDrawee(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        applyPlaceholder(context);
    }

    public PersonalSimpleDrawee(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        applyPlaceholder(context);
    }

    /**
     * Setting it as the view background keeps it drawn behind whatever image the drawee shows. The
     * null theme resolves the drawable without theme attributes.
     */
    private void applyPlaceholder(Context context) {
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_insert_photo, null));
    }
}
