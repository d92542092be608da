// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// OnClick: marks a method taking one View that ViewUtils.inject binds as the click
// listener of each view id given.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
