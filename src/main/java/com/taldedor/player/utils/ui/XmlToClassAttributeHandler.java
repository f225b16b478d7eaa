/*
 * Bundles a context, the resources fetched from it at construction, and an attribute set, all
 * fixed for the object's life.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

public class XmlToClassAttributeHandler {
    public final AttributeSet attributeSet;
    public final Context context;
    public final Resources resources;

    public XmlToClassAttributeHandler(Context context, AttributeSet attributeSet) {
        this.context = context;
        this.resources = context.getResources();
        this.attributeSet = attributeSet;
    }
}
