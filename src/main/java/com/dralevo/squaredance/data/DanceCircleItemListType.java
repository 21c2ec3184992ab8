/*
 * Captures ArrayList<DanceCircleItem> as a runtime Type, which generic erasure otherwise loses,
 * for Gson.
 */
package com.dralevo.squaredance.data;

import com.google.gson.reflect.TypeToken;
import com.dralevo.squaredance.entity.DanceCircleItem;

import java.util.ArrayList;

class DanceCircleItemListType extends TypeToken<ArrayList<DanceCircleItem>> {
    DanceCircleItemListType() {
    }
}
