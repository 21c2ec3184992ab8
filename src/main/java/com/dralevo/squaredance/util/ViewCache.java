/*
 * Caches findViewById results per container view, keeping them in a SparseArray stored as the
 * container's tag. Any other tag object on that container would cause a ClassCastException.
 */
package com.dralevo.squaredance.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 视图缓存
 */
public class ViewCache {
    public static <T extends View> T findViewCached( View container, int id )
    {
        SparseArray<View> map = (SparseArray<View>)container.getTag();
        if( map == null )
        {
            map = new SparseArray<View>();
            container.setTag( map );
        }
        View view = map.get( id );
        // A missing id stores null, so its lookup is repeated on every call.
        if( view == null )
        {
            view = container.findViewById( id );
            map.put( id, view );
        }
        return (T)view;
    }
}
