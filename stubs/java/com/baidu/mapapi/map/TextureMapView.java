/* Stand-in for the Baidu Map SDK's TextureMapView (a MapView drawn through a TextureView, a renderer
 * that can't be had here): the same plain map as the MapView stand-in. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
